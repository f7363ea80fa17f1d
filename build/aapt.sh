#!/usr/bin/env bash
# Puts the Android libraries (aars) into the build and makes R and the resource apk with Debian's aapt.
# Called by Maven in generate-sources: build/aapt.sh FRAMEWORK_RES_APK
set -euo pipefail
framework="$1"
target="$PWD/target"
mkdir -p "$target/classes" "$target/test-classes" "$target/aar-res" "$target/generated-sources/r"
packages=()
resdirs=()
for file in "$target"/aars/*.aar; do
    name=$(basename "$file" .aar)
    aar="$target/aars/$name"
    rm -rf "$aar"
    unzip -qo "$file" -d "$aar"
    if [ -f "$aar/classes.jar" ]; then
        out="$target/classes"
        [ "$name" = monitor ] && out="$target/test-classes"
        unzip -qo "$aar/classes.jar" -d "$out" 
    fi
    if [ -d "$aar/res" ] && [ -n "$(ls -A "$aar/res")" ]; then
        # Debian's aapt reads an older resource format: three edits to a copy of each library's res.
        rm -rf "$target/aar-res/$name"
        cp -r "$aar/res" "$target/aar-res/$name"
        find "$target/aar-res/$name" -name '*.xml' -path '*/values*' -exec \
            sed -i -E 's#<id name="([^"]*)"\s*/>#<item type="id" name="\1"/>#g; s#(<attr name="android:[^"]*")\s+format="[^"]*"#\1#g; s#<attr format="[^"]*" (name="android:)#<attr \1#g' {} +
        find "$target/aar-res/$name" -name '*.xml' -path '*/layout*' -exec sed -i 's#"@id/#"@+id/#g' {} +
        packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$aar/AndroidManifest.xml" | head -1)")
        resdirs+=(-S "$target/aar-res/$name")
    fi
done
assets=()
[ -d src/main/assets ] && assets=(-A src/main/assets)
aapt package -f -m --auto-add-overlay --no-version-vectors \
    -M src/main/AndroidManifest.xml -S src/main/res "${resdirs[@]}" "${assets[@]}" \
    -I "$framework" -J "$target/generated-sources/r" -F "$target/resources.ap_" \
    --custom-package com.renretia.apps.footballgeneral \
    --extra-packages "$(IFS=:; echo "${packages[*]}")"
mkdir -p "$target/classes/com/android/tools"
cat > "$target/classes/com/android/tools/test_config.properties" <<PROPS
android_resource_apk=$target/resources.ap_
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_custom_package=com.renretia.apps.footballgeneral
PROPS
