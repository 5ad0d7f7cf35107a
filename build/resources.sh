#!/bin/bash
# Run by Maven in generate-sources. Maven puts no AAR on a class path, so this unpacks each AAR
# that copy-dependencies left in target/aars: its classes go to target/classes (test-scope ones to
# target/test-classes), and its res/ is compiled with the app's own through Debian's aapt, which
# writes R for the app and for each library package and the resource package Robolectric reads.
set -euo pipefail
cd "$(dirname "$0")/.."
T=target
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk
rm -rf "$T/aar" "$T/generated-sources/r"
mkdir -p "$T/aar" "$T/classes" "$T/test-classes" "$T/generated-sources/r"

res=(-S src/main/res)
packages=()
for aar in "$T"/aars/main/*.aar "$T"/aars/test/*.aar; do
    name=$(basename "$aar" .aar)
    [ -d "$T/aar/$name" ] && continue
    classes="$T/classes"
    [[ "$aar" == */test/* ]] && classes="$T/test-classes"
    unzip -qo "$aar" -d "$T/aar/$name"
    for jar in "$T/aar/$name/classes.jar" "$T"/aar/"$name"/libs/*.jar; do
        [ -f "$jar" ] && unzip -qo "$jar" -d "$classes"
    done
    if [[ "$classes" == "$T/classes" ]] && [ -n "$(ls -A "$T/aar/$name/res" 2>/dev/null)" ]; then
        res+=(-S "$T/aar/$name/res")
        packages+=("$(grep -o 'package="[^"]*"' "$T/aar/$name/AndroidManifest.xml" | cut -d'"' -f2)")
    fi
done

extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay --no-version-vectors \
    -M src/main/AndroidManifest.xml "${res[@]}" -A src/main/assets -I "$FRAMEWORK" \
    --extra-packages "$extra" -J "$T/generated-sources/r" -F "$T/resources.ap_"
# aapt writes Manifest for the app's own permission; the project's Manifest.java already holds it.
rm -f "$T/generated-sources/r/mx/com/ixlefen/TDUPremium/Manifest.java"
