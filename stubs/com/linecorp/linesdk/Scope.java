// Stand-in for LINE Login's permission scope.
package com.linecorp.linesdk;

public class Scope {
    /**
     * Only PROFILE is defined, unlike the LINE SDK.
     */
    public static final Scope PROFILE = new Scope("profile");

    private final String code;

    private Scope(String code) {
        this.code = code;
    }

    public String getCode() {
        return code;
    }

    @Override
    public String toString() {
        return code;
    }
}
