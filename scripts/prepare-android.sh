#!/usr/bin/env bash
# Run by Maven in generate-sources: unpacks the AARs that maven-dependency-plugin copied to
# target/aars, puts their classes on the class path (test-scope ones on the test class path), and
# makes R (for the app and each AAR package) and the resource APK that Robolectric loads.
set -euo pipefail
cd "$(dirname "$0")/.."
out=target/aars/unpacked
rm -rf "$out" target/generated-sources/r
mkdir -p "$out" target/classes target/test-classes target/generated-sources/r
res=() pkgs=()
for aar in target/aars/*/*.aar; do
    scope=$(basename "$(dirname "$aar")")
    dir=$out/$(basename "$aar" .aar)
    unzip -q -o "$aar" -d "$dir"
    dest=target/classes
    [ "$scope" = test ] && dest=target/test-classes
    for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
        [ -f "$jar" ] && unzip -q -o "$jar" -d "$dest"
    done
    [ "$scope" = test ] && continue
    if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then res+=(-S "$dir/res"); fi
    if [ -s "$dir/R.txt" ]; then
        pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)")
    fi
done
extra=$(IFS=:; echo "${pkgs[*]}")
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" \
    -A src/main/assets -I /usr/share/android-framework-res/framework-res.apk \
    --extra-packages "$extra" -J target/generated-sources/r -F target/resources.ap_
