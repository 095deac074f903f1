#!/usr/bin/env bash
# Build step run by Maven (generate-sources): puts the unpacked AARs' classes on the class path,
# merges their assets with the app's, and has Debian's aapt make R.java and target/resources.ap_.
set -euo pipefail
T=${1:-target}
mkdir -p "$T/classes" "$T/aar-test-classes" "$T/generated-sources/r" "$T/merged-assets"
# copy-dependencies left each AAR under $T/aars/{main,test}/<group path>/<artifact>/<version>/
for a in $(find "$T/aars" -name '*.aar'); do
  d="${a%.aar}"; [ -d "$d" ] || unzip -qo "$a" -d "$d"
done
jars() { find "$1" -name '*.jar' \( -name classes.jar -o -path '*/libs/*' \) 2>/dev/null | sort; }
for j in $(jars "$T/aars/main"); do unzip -qo "$j" -d "$T/classes"; done
for j in $(jars "$T/aars/test"); do unzip -qo "$j" -d "$T/aar-test-classes"; done
rm -rf "$T"/{classes,aar-test-classes}/{META-INF,module-info.class}
res=(); pkgs=()
[ -d src/main/assets ] && cp -r src/main/assets/. "$T/merged-assets/"
for m in $(find "$T/aars/main" -name AndroidManifest.xml | sort); do
  d=$(dirname "$m")
  [ -d "$d/assets" ] && cp -rn "$d/assets/." "$T/merged-assets/"
  pkg=$(grep -o 'package="[^"]*"' "$m" | head -1 | cut -d'"' -f2)
  case "$pkg" in androidx.*) continue ;; esac
  pkgs+=("$pkg")
  [ -d "$d/res" ] && res+=(-S "$d/res")
done
extra=$(IFS=:; echo "${pkgs[*]}")
aapt package -f -m -J "$T/generated-sources/r" -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" \
  --auto-add-overlay --extra-packages "$extra" -I /usr/share/android-framework-res/framework-res.apk \
  -A "$T/merged-assets" -F "$T/resources.ap_"
mkdir -p "$T/test-classes/com/android/tools"
cat > "$T/test-classes/com/android/tools/test_config.properties" <<PROPS
android_resource_apk=$(realpath "$T/resources.ap_")
android_merged_manifest=$(realpath src/main/AndroidManifest.xml)
android_merged_assets=$(realpath "$T/merged-assets")
android_custom_package=com.dalratia.pestsoft
PROPS
