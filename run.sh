#!/usr/bin/env bash
# Starts the program: the server stand-ins and main.GameActivity under Robolectric, then plays the
# bridge calls of a script file (default run/start.txt) and prints what the game receives.
cd "$(dirname "$0")"
mvn -q -B test -Dtest=GameRun -Dsurefire.failIfNoSpecifiedTests=false -Dgame.script="${1:-run/start.txt}"
