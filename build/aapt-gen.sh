#!/usr/bin/env bash
# Explode AARs (classes.jar -> target/classes or test-classes), run aapt once for
# R.java (app + library packages) + resources.ap_, write Robolectric's test_config.properties.
# usage: aapt-gen.sh <project.basedir> <project.build.directory>
set -euo pipefail
BASE=$1
OUT=$2
FRAMEWORK_RES=${ANDROID_FRAMEWORK_RES:-/usr/share/android-framework-res/framework-res.apk}

if ! command -v aapt >/dev/null 2>&1 || ! command -v unzip >/dev/null 2>&1 || [ ! -f "$FRAMEWORK_RES" ]; then
  echo "ERROR: need aapt, unzip and $FRAMEWORK_RES: apt-get install -y aapt android-framework-res unzip" >&2
  exit 1
fi

EXPLODED=$OUT/aar-exploded
GEN_SRC=$OUT/generated-sources/aapt
GEN_TRES=$OUT/generated-test-resources/aapt
RES_OUT=$OUT/aapt
rm -rf "$EXPLODED" "$GEN_SRC" "$GEN_TRES" "$RES_OUT"
mkdir -p "$EXPLODED" "$GEN_SRC" "$GEN_TRES/com/android/tools" "$RES_OUT/assets" "$OUT/classes" "$OUT/test-classes"

RES_ARGS=()
PKGS=()
for scope in main test; do
  [ "$scope" = main ] && dest=$OUT/classes || dest=$OUT/test-classes
  shopt -s nullglob
  for aar in "$OUT"/aar/$scope/*.aar; do
    name=$(basename "$aar")
    # aar/test holds every AAR; keep only the test-only ones
    if [ "$scope" = test ] && [ -f "$OUT/aar/main/$name" ]; then continue; fi
    d=$EXPLODED/$scope/${name%.aar}
    mkdir -p "$d"
    unzip -q -o "$aar" -d "$d"
    for jar in "$d"/classes.jar "$d"/libs/*.jar; do
      entries=$(unzip -Z1 "$jar" 2>/dev/null || true)
      # skip META-INF-only jars (support-v4 28); unzip -x exits 11 if nothing is left
      grep -qv '^META-INF/' <<<"$entries" || continue
      if grep -q '^META-INF/' <<<"$entries"; then
        unzip -q -o "$jar" -d "$dest" -x 'META-INF/*'
      else
        unzip -q -o "$jar" -d "$dest"
      fi
    done
    [ "$scope" = main ] || continue
    # androidx.core is there for its classes only (Fresco's Pools); its res repeats support-compat's
    case $name in androidx.core.*) continue ;; esac
    if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then
      RES_ARGS+=(-S "$d/res")
    fi
    if [ -d "$d/assets" ]; then cp -r "$d/assets/." "$RES_OUT/assets/"; fi
    pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -n1)
    if [ -s "$d/R.txt" ]; then PKGS+=("$pkg"); fi
  done
done
[ -d "$BASE/src/main/assets" ] && cp -r "$BASE/src/main/assets/." "$RES_OUT/assets/"

EXTRA=$(printf '%s\n' "${PKGS[@]}" | sort -u | paste -sd: -)
set -x
aapt package -f -m --auto-add-overlay \
  -M "$BASE/src/main/AndroidManifest.xml" \
  -S "$BASE/src/main/res" "${RES_ARGS[@]}" \
  -A "$RES_OUT/assets" \
  -I "$FRAMEWORK_RES" \
  --extra-packages "$EXTRA" \
  -J "$GEN_SRC" \
  -F "$RES_OUT/resources.ap_"
{ set +x; } 2>/dev/null

cat > "$GEN_TRES/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$BASE/src/main/AndroidManifest.xml
android_resource_apk=$RES_OUT/resources.ap_
android_merged_assets=$RES_OUT/assets
PROPS

# server stand-in (stubs/server): its TLS certificate, trust store and hosts file under $OUT/standin
bash "$BASE/build/standin-cert.sh" "$OUT" >/dev/null

# native library stand-ins (libiconv for CaptureActivity) under $OUT/native
bash "$BASE/build/native-stand-ins.sh" "$OUT"
