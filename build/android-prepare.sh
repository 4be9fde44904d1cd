#!/usr/bin/env bash
# Android "mini build" for Maven, run by exec-maven-plugin in generate-sources.
#
#   android-prepare.sh <basedir> <builddir> <app-package> <framework-res.apk> <aapt> [<more R packages, colon-separated>]
#
# Input: <builddir>/android/dependencies.txt, written by `maven-dependency-plugin:list`
#        (outputAbsoluteArtifactFilename=true), i.e. lines "g:a:type[:classifier]:v:scope:/abs/path".
# Does:
#  1. explodes every AAR: compile/runtime scope -> <builddir>/android/aar/main/<g>.<a>-<v>/,
#                         test scope            -> <builddir>/android/aar/test/<g>.<a>-<v>/
#  2. extracts classes.jar + libs/*.jar of the main AARs into <builddir>/classes (so they are on
#     the main compile class path and the test runtime class path) and of the test AARs
#     (androidx.test:monitor, espresso-idling-resource) into <builddir>/test-classes.
#     Files extracted by the previous run are deleted first (no stale classes after a dep change).
#  3. merges assets (src/main/assets, AAR assets/, assets/ inside plain jars such as AMap's)
#  4. runs aapt once over src/main/res + the AARs' res/ -> R.java for the app package and every
#     AAR package that declares resources (--extra-packages), and <builddir>/android/resources.ap_
set -euo pipefail

BASE=$1
OUT=$2
PKG=$3
FRAMEWORK=$4
AAPT=${5:-aapt}
APP_EXTRA=${6:-}

WORK="$OUT/android"
DEPS="$WORK/dependencies.txt"
AAR_MAIN="$WORK/aar/main"
AAR_TEST="$WORK/aar/test"
ASSETS="$WORK/merged-assets"
GEN="$OUT/generated-sources/aapt"
APK="$WORK/resources.ap_"

command -v "$AAPT" >/dev/null || { echo "android-prepare: '$AAPT' not found (apt-get install aapt)" >&2; exit 1; }
command -v unzip >/dev/null || { echo "android-prepare: unzip not found (apt-get install unzip)" >&2; exit 1; }
[ -f "$FRAMEWORK" ] || { echo "android-prepare: $FRAMEWORK missing (apt-get install android-framework-res)" >&2; exit 1; }
[ -f "$DEPS" ] || { echo "android-prepare: $DEPS missing (maven-dependency-plugin:list did not run)" >&2; exit 1; }

# ---- 1. parse the dependency list, explode AARs ---------------------------------------------
rm -rf "$AAR_MAIN" "$AAR_TEST"
mkdir -p "$AAR_MAIN" "$AAR_TEST"
main_jars=()
while read -r line; do
  line=${line%% -- *}                       # drop " -- module foo (auto)"
  path=${line##*:}                          # absolute file (no ':' in Linux paths)
  IFS=: read -r -a f <<< "${line%:*}"       # g a type [classifier] v scope
  [ "${#f[@]}" -ge 5 ] || continue
  g=${f[0]}; a=${f[1]}; type=${f[2]}; scope=${f[$((${#f[@]} - 1))]}; v=${f[$((${#f[@]} - 2))]}
  case "$type:$scope" in
    aar:compile|aar:runtime) unzip -q -o "$path" -d "$AAR_MAIN/$g.$a-$v" ;;
    aar:test)                unzip -q -o "$path" -d "$AAR_TEST/$g.$a-$v" ;;
    jar:compile|jar:runtime) main_jars+=("$path") ;;
  esac
done < <(grep -E '^ +[^ ]+:[^ ]+:' "$DEPS")

aar_dirs() { find "$1" -mindepth 1 -maxdepth 1 -type d | LC_ALL=C sort; }

# ---- 2. AAR classes onto the class paths ----------------------------------------------------
# Order: androidx.* first, everything else after it, so that where play-services' androidx.core /
# androidx.versionedparcelable 1.0.0 and support-compat / versionedparcelable 28.0.0 ship the same
# class (android.support.v4.os.ResultReceiver, androidx.versionedparcelable.*, ...: 28 classes)
# the support-library copy is the one left in target/classes.
ordered_aar_dirs() { aar_dirs "$1" | grep '/androidx\.' || true; aar_dirs "$1" | grep -v '/androidx\.' || true; }
extract_classes() { # <aar-root> <dest-dir> <record-file>
  local d j dups
  if [ -f "$3" ]; then (cd "$2" 2>/dev/null && xargs -r -d '\n' rm -f < "$3") || true; fi
  mkdir -p "$2"
  : > "$3"
  for d in $(ordered_aar_dirs "$1"); do
    for j in "$d"/classes.jar "$d"/libs/*.jar; do
      [ -f "$j" ] || continue
      unzip -q -o "$j" -d "$2"
      unzip -Z1 "$j" | grep -v '/$' >> "$3"
    done
  done
  rm -f "$2"/META-INF/MANIFEST.MF "$2"/META-INF/*.SF "$2"/META-INF/*.RSA "$2"/META-INF/*.DSA
  dups=$(grep '\.class$' "$3" | LC_ALL=C sort | uniq -d | wc -l)
  [ "$dups" -eq 0 ] || echo "android-prepare: $dups classes are in more than one AAR under $(basename "$1")/ (last extracted wins)"
}
extract_classes "$AAR_MAIN" "$OUT/classes" "$WORK/extracted-main.lst"
extract_classes "$AAR_TEST" "$OUT/test-classes" "$WORK/extracted-test.lst"

# ---- 3. merged assets -----------------------------------------------------------------------
rm -rf "$ASSETS"; mkdir -p "$ASSETS"
for j in "${main_jars[@]}"; do
  if [ -n "$(unzip -Z1 "$j" 2>/dev/null | grep '^assets/.')" ]; then
    tmp=$(mktemp -d); unzip -q -o "$j" 'assets/*' -d "$tmp"; cp -R "$tmp/assets/." "$ASSETS/"; rm -rf "$tmp"
  fi
done
for d in $(aar_dirs "$AAR_MAIN"); do [ -d "$d/assets" ] && cp -R "$d/assets/." "$ASSETS/"; done
[ -d "$BASE/src/main/assets" ] && cp -R "$BASE/src/main/assets/." "$ASSETS/"
asset_args=()
[ -n "$(ls -A "$ASSETS")" ] && asset_args=(-A "$ASSETS")

# ---- 4. aapt --------------------------------------------------------------------------------
res_args=(-S "$BASE/src/main/res")
pkgs=()
[ -z "$APP_EXTRA" ] || IFS=: read -r -a pkgs <<< "$APP_EXTRA"
seen="$WORK/symbols.seen"   # "type name" of every resource symbol already given to aapt
: > "$seen"
# -S order = precedence: src/main/res first (wins over every library, checked with a string
# override), then the AARs. androidx.* AARs go last. play-services 17 drags in androidx.core / androidx.coordinatorlayout
# 1.0.0, whose res/ duplicate support-compat / coordinatorlayout 28.0.0 symbol for symbol, and
# aapt (v1) fails on the duplicates: 'Attribute "fontStyle" already defined with incompatible
# format'. Such an androidx AAR's res/ is skipped when all its symbols are already present;
# its R class is still generated (from the merged table).
for d in $(aar_dirs "$AAR_MAIN" | grep -v '/androidx\.') $(aar_dirs "$AAR_MAIN" | grep '/androidx\.'); do
  p=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -n1)
  if [ -s "$d/R.txt" ] && [ -n "$p" ] && [ "$p" != "$PKG" ]; then pkgs+=("$p"); fi
  [ -d "$d/res" ] && [ -n "$(find "$d/res" -type f -print -quit)" ] || continue
  if [ -s "$d/R.txt" ]; then
    awk '{print $2" "$3}' "$d/R.txt" | LC_ALL=C sort -u > "$d/symbols"
    if [[ "$(basename "$d")" == androidx.* ]] && [ -z "$(LC_ALL=C comm -23 "$d/symbols" "$seen")" ]; then
      echo "android-prepare: res/ of $(basename "$d") skipped (same symbols as the support library)"
      continue
    fi
    LC_ALL=C sort -u -o "$seen" "$seen" "$d/symbols"
  fi
  res_args+=(-S "$d/res")
done
extra_args=()
if [ "${#pkgs[@]}" -gt 0 ]; then
  extra_args=(--extra-packages "$(printf '%s\n' "${pkgs[@]}" | LC_ALL=C sort -u | paste -sd: -)")
fi

rm -rf "$GEN"
mkdir -p "$GEN"
set -x
"$AAPT" package -f -m --auto-add-overlay \
  -M "$BASE/src/main/AndroidManifest.xml" \
  -I "$FRAMEWORK" \
  "${res_args[@]}" \
  "${asset_args[@]}" \
  "${extra_args[@]}" \
  -J "$GEN" \
  -F "$APK"
