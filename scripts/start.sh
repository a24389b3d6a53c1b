#!/bin/sh
# Starts the player under Robolectric (README "Start"): sh scripts/start.sh [seconds] [png] [server]
# server: e.g. http://127.0.0.1:8080 (the stand-in, README "Server stand-in"), stored as login_server_url
cd "$(dirname "$0")/.."
exec mvn -B -q test -Dtest=PlayerStart -Dsurefire.failIfNoSpecifiedTests=false -Dquiet.tests=false \
    -Dstart.seconds="${1:-20}" -Dstart.png="$(realpath -m "${2:-screen.png}")" -Dstart.server="${3:-}"
