#!/bin/sh
# Builds the program and runs all its tests (README "Build and test").
# Installs Debian's aapt, android-framework-res and mosquitto (the MQTT broker the tests start) first when this machine lacks them.
set -e
cd "$(dirname "$0")/.."
if ! command -v aapt >/dev/null 2>&1 || [ ! -f /usr/share/android-framework-res/framework-res.apk ] || [ ! -x /usr/sbin/mosquitto ]; then
    SUDO=; [ "$(id -u)" = 0 ] || SUDO=sudo
    $SUDO apt-get update -qq
    $SUDO apt-get install -y -qq aapt android-framework-res mosquitto
fi
mvn -B -q clean test "$@"
