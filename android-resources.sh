#!/usr/bin/env bash
# Android step of the plain-Maven build, run by exec-maven-plugin in generate-sources:
#   android-resources.sh BASEDIR TARGETDIR AAR_LIST [EXTRA_R_PACKAGES]
# AAR_LIST: the ':'-separated AAR files written by dependency:build-classpath.
# 1. unpacks each AAR into TARGETDIR/aar/, copies the classes of its classes.jar and libs/*.jar
#    into TARGETDIR/classes (so they are on the compile and the test class path), gathers its assets
#    with src/main/assets into TARGETDIR/assets (packaged into the apk), and rewrites
#    three aapt2-only idioms of its res/ that aapt 1 rejects;
# 2. runs Debian's aapt over src/main/res (first: it wins) and every AAR's res/: the binary
#    resources TARGETDIR/resources.ap_, and TARGETDIR/generated-sources/r/**/R.java for the
#    manifest's package, EXTRA_R_PACKAGES (':'-separated) and the package of every AAR with symbols;
# 3. writes Robolectric's com/android/tools/test_config.properties into TARGETDIR/test-classes.
# Steps 1 and 2 are skipped when their inputs have not changed.
set -euo pipefail
base=$1 target=$2 list=$3 extra=${4:-}
framework=${ANDROID_FRAMEWORK_RES:-/usr/share/android-framework-res/framework-res.apk}
manifest=$base/src/main/AndroidManifest.xml
apk=$target/resources.ap_
gen=$target/generated-sources/r
if ! command -v aapt >/dev/null || ! command -v unzip >/dev/null || [ ! -f "$framework" ]; then
  echo "android-resources.sh: needs aapt, unzip and $framework: apt-get install -y aapt android-framework-res unzip" >&2
  exit 1
fi
package_of() { sed -n 's/.*package="\([^"]*\)".*/\1/p' "$1" | head -n 1; }

res_args=() packages=() asset_dirs=()
IFS=: read -r -a aars < "$list" || true
for aar in "${aars[@]}"; do
  dir=$target/aar/$(basename "$(dirname "$(dirname "$(dirname "$aar")")")").$(basename "$aar" .aar)
  if [ ! -f "$dir/.unpacked" ] || [ "$aar" -nt "$dir/.unpacked" ]; then
    rm -rf "$dir" && mkdir -p "$dir" "$target/classes"
    unzip -q -o "$aar" -d "$dir"
    for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
      if [ -f "$jar" ]; then unzip -q -o "$jar" -d "$target/classes"; fi
    done
    if [ -d "$dir/res" ]; then
      # <id name=".."/> -> <item type="id" ../>; no format on an android: attr (aapt 1: "already defined")
      find "$dir/res" -path '*/values*' -name '*.xml' -exec sed -i -E \
        -e 's#<id name="([^"]*)" */>#<item type="id" name="\1"/>#g' \
        -e 's#<attr format="[^"]*" name="(android:[^"]*)"#<attr name="\1"#g' \
        -e 's#<attr name="(android:[^"]*)" format="[^"]*"#<attr name="\1"#g' {} +
      # aapt 1 wants an id declared before "@id/x" refers to it
      find "$dir/res" -name '*.xml' ! -path '*/values*' -exec sed -i -e 's#"@id/#"@+id/#g' {} +
    fi
    touch "$dir/.unpacked"
  fi
  if [ -d "$dir/res" ]; then res_args+=(-S "$dir/res"); fi
  if [ -s "$dir/R.txt" ]; then packages+=("$(package_of "$dir/AndroidManifest.xml")"); fi
  if [ -d "$dir/assets" ]; then asset_dirs+=("$dir/assets"); fi
done

app_args=()
if [ -d "$base/src/main/res" ]; then app_args+=(-S "$base/src/main/res"); fi
# aapt 1 takes one assets folder: the app's own, then every AAR's (a library's never replaces the app's)
if [ -d "$base/src/main/assets" ]; then asset_dirs=("$base/src/main/assets" "${asset_dirs[@]}"); fi
if [ ${#asset_dirs[@]} -gt 0 ]; then
  rm -rf "$target/assets" && mkdir -p "$target/assets"
  for d in "${asset_dirs[@]}"; do cp -r -n "$d"/. "$target/assets"; done
  app_args+=(-A "$target/assets")
fi
if [ ! -f "$apk" ] || [ -n "$(find "$manifest" "$base/src/main/res" "$base/src/main/assets" "$list" "$0" "$base/pom.xml" \
      -newer "$apk" 2>/dev/null | head -n 1)" ]; then
  rm -rf "$gen" && mkdir -p "$gen"
  extra_packages=$(printf '%s\n' ${extra//:/ } "${packages[@]}" | sed '/^$/d' | sort -u | paste -sd: -)
  aapt package -f -m --auto-add-overlay -M "$manifest" -I "$framework" \
    "${app_args[@]}" "${res_args[@]}" --extra-packages "$extra_packages" -J "$gen" -F "$apk.tmp"
  mv "$apk.tmp" "$apk"
fi

mkdir -p "$target/test-classes/com/android/tools"
cat > "$target/test-classes/com/android/tools/test_config.properties" <<EOF
android_merged_manifest=$manifest
android_resource_apk=$apk
android_custom_package=$(package_of "$manifest")
EOF
