#!/usr/bin/env bash
# Unzips each AAR in $1/aars: its classes (classes.jar, libs/*.jar) into $1/classes, its res/ and
# AndroidManifest.xml into $1/aar-res/<name>/, patched where aapt v1 refuses aapt2-only forms.
set -euo pipefail
target=$1
mkdir -p "$target/classes" "$target/aar-res"
for aar in "$target"/aars/*.aar; do
    name=$(basename "$aar" .aar)
    work="$target/aar-tmp/$name"
    rm -rf "$work" && mkdir -p "$work"
    unzip -qo "$aar" -d "$work"
    for jar in "$work"/classes.jar "$work"/libs/*.jar; do
        [ -f "$jar" ] && unzip -qqo "$jar" -x 'META-INF/*.SF' 'META-INF/*.RSA' 'META-INF/*.DSA' 'META-INF/MANIFEST.MF' -d "$target/classes"
    done
    out="$target/aar-res/$name"
    rm -rf "$out" && mkdir -p "$out"
    cp "$work/AndroidManifest.xml" "$out/"
    if [ -d "$work/res" ] && [ -n "$(ls -A "$work/res")" ]; then
        cp -r "$work/res" "$out/res"
        find "$out/res" -name '*.xml' -print0 | xargs -0 -r perl -pi -e '
            s/<id name="([^"]*)"\s*\/>/<item type="id" name="$1"\/>/g;
            s/(<attr name="android:[^"]*")\s+format="[^"]*"/$1/g;
            s/<attr format="[^"]*"\s+(name="android:[^"]*")/<attr $1/g;
            s/"\@id\//"\@+id\//g;'
    fi
done
rm -rf "$target/aar-tmp"
