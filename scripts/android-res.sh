#!/bin/sh
# Unpacks the AARs that maven-dependency-plugin copied into target/aar (their classes.jar into
# target/classes, their res/ beside) and makes R and target/resources.ap_ with Debian's aapt.
# Run by Maven in generate-sources from the project root; $1 is the framework-res.apk to link against.
set -e
framework=$1
mkdir -p target/classes target/generated-sources/r target/aar/x
set -- -S src/main/res
pkgs=
for a in target/aar/*.aar; do
    [ -f "$a" ] || continue
    d=target/aar/x/$(basename "$a" .aar)
    rm -rf "$d"; mkdir -p "$d"
    unzip -o -q -d "$d" "$a"
    [ -f "$d/classes.jar" ] && unzip -o -q -d target/classes "$d/classes.jar"
    if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then
        # aapt 1 refuses <id name="x"/> in values files
        find "$d/res" -path '*/values*' -name '*.xml' -exec sed -i 's|<id name="\([^"]*\)"[^/]*/>|<item type="id" name="\1"/>|g' {} +
        set -- "$@" -S "$d/res"
        p=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -n 1)
        pkgs=${pkgs:+$pkgs:}$p
    fi
done
[ -d src/main/assets ] && set -- "$@" -A src/main/assets
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml "$@" \
    ${pkgs:+--extra-packages $pkgs} -I "$framework" \
    -J target/generated-sources/r -F target/resources.ap_
