#!/bin/sh
# Starts the player under Robolectric (README "Start"): sh scripts/start.sh [seconds] [png]
cd "$(dirname "$0")/.."
exec mvn -B -q test -Dtest=PlayerStart -Dsurefire.failIfNoSpecifiedTests=false -Dquiet.tests=false \
    -Dstart.seconds="${1:-20}" -Dstart.png="$(realpath -m "${2:-screen.png}")"
