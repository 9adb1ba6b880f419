#!/usr/bin/env bash
# Build step run by Maven (generate-sources): puts the classes of the support library's AARs on the
# class path, links their res/ with the app's through aapt into R and target/resources.ap_, and
# writes the test_config.properties that Robolectric reads.
set -euo pipefail
cd "$(dirname "$0")"
t=target
rm -rf "$t/aar-x" "$t/generated-sources/r"
mkdir -p "$t/aar-x" "$t/classes" "$t/test-classes/com/android/tools" "$t/generated-sources/r"
res=()
packages=()
for scope in main test; do
    for aar in "$t/aar/$scope"/*.aar; do
        [ -e "$aar" ] || continue
        dir="$t/aar-x/$(basename "$aar" .aar)"
        # the test list holds the main AARs too
        [ -d "$dir" ] && continue
        unzip -q -o "$aar" -d "$dir"
        dest="$t/classes"
        [ "$scope" = test ] && dest="$t/test-classes"
        for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
            [ -f "$jar" ] && unzip -q -o "$jar" -d "$dest"
        done
        if [ "$scope" = main ] && [ -n "$(ls -A "$dir/res" 2>/dev/null)" ]; then
            res+=(-S "$dir/res")
            packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)")
        fi
    done
done
aapt package -f -m --auto-add-overlay \
    -M src/main/AndroidManifest.xml \
    -I /usr/share/android-framework-res/framework-res.apk \
    -S src/main/res "${res[@]}" -A src/main/assets \
    --extra-packages "$(IFS=:; echo "${packages[*]}")" \
    -J "$t/generated-sources/r" -F "$t/resources.ap_"
printf 'android_resource_apk=%s\nandroid_merged_manifest=%s\nandroid_custom_package=com.zensania.funstories\n' \
    "$PWD/$t/resources.ap_" "$PWD/src/main/AndroidManifest.xml" \
    > "$t/test-classes/com/android/tools/test_config.properties"
