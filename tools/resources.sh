#!/usr/bin/env bash
# Unpacks the AARs that maven-dependency-plugin copied, compiles their resources with the app's
# through Debian's aapt into R classes and target/resources.ap_, and writes Robolectric's config.
set -euo pipefail
target=$1
base=$(dirname "$target")
rm -rf "$target/aar/x" "$target/generated-sources/r"
mkdir -p "$target/classes" "$target/android-test-cp/com/android/tools" "$target/generated-sources/r"
resargs=() pkgs=()
for aar in "$target"/aar/main/*.aar "$target"/aar/test/*.aar; do
  d="$target/aar/x/$(basename "$aar" .aar)"
  mkdir -p "$d" && unzip -q -o "$aar" -d "$d"
  case "$aar" in
    */aar/test/*) [ -f "$d/classes.jar" ] && unzip -q -o "$d/classes.jar" -d "$target/android-test-cp"; continue ;;
  esac
  [ -f "$d/classes.jar" ] && unzip -q -o "$d/classes.jar" -d "$target/classes"
  [ -d "$d/res" ] || continue
  rm -rf "$d/res/values-v31"   # core-splashscreen's API 31 attrs: unknown to framework-res 29
  find "$d/res" -path '*/values*/*.xml' -exec sed -i -E \
    -e 's#<id name="([^"]*)"[[:space:]]*/>#<item type="id" name="\1"/>#g' \
    -e 's#<attr format="[^"]*" name="android:#<attr name="android:#g' {} +
  find "$d/res" -path '*/layout*/*.xml' -exec sed -i 's#"@id/#"@+id/#g' {} +
  resargs+=(-S "$d/res")
  pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -n 1)")
done
aapt package -f -m --auto-add-overlay -M "$base/src/main/AndroidManifest.xml" -S "$base/src/main/res" "${resargs[@]}" \
  --extra-packages "$(IFS=:; echo "${pkgs[*]}")" \
  -I /usr/share/android-framework-res/framework-res.apk -J "$target/generated-sources/r" -F "$target/resources.ap_"
cat > "$target/android-test-cp/com/android/tools/test_config.properties" <<PROPS
android_resource_apk=$target/resources.ap_
android_merged_manifest=$base/src/main/AndroidManifest.xml
android_custom_package=com.alvezo.app
PROPS
