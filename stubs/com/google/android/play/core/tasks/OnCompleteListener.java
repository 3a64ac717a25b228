// Stand-in for Play Core's task completion listener (functional: the project passes lambdas).
package com.google.android.play.core.tasks;

@FunctionalInterface
public interface OnCompleteListener<T> {
    void onComplete(Task<T> task);
}
