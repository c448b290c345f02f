#!/usr/bin/env bash
# Run by Maven (exec-maven-plugin, generate-sources) after maven-dependency-plugin copied the AARs
# into <build dir>/aar/main (compile and runtime scope) and <build dir>/aar/test (test only).
#  1. unpacks each AAR's classes.jar (and libs/*.jar) into classes/ or test-classes/
#  2. aapt (v1): the app's res + every AAR's res -> R.java for the app and each library package,
#     and resources.ap_ (binary resources and manifest, read by Robolectric)
#  3. builds the audio engine stand-in (stubs/native) with gcc and libmpg123 as libfmod.so and libsound.so
# usage: build-android.sh <app package> <build dir>
set -euo pipefail
cd "$(dirname "$0")"
PKG="$1"
T="${2:-target}"
FW=/usr/share/android-framework-res/framework-res.apk

# aapt and framework-res.apk come from Debian; install them (and unzip, gcc, libmpg123-dev) when missing and we are root.
if ! command -v aapt >/dev/null || [ ! -f "$FW" ] || ! command -v unzip >/dev/null || ! command -v gcc >/dev/null \
    || ! echo '#include <mpg123.h>' | gcc -E -x c - >/dev/null 2>&1; then
  if [ "$(id -u)" = 0 ] && command -v apt-get >/dev/null; then
    apt-get update -q && DEBIAN_FRONTEND=noninteractive apt-get install -y -q aapt android-framework-res unzip gcc libmpg123-dev
  else
    echo "need: apt-get install aapt android-framework-res unzip gcc libmpg123-dev" >&2; exit 1
  fi
fi

rm -rf "$T/aar/x" "$T/generated-sources/r"
mkdir -p "$T/aar/x" "$T/generated-sources/r" "$T/classes" "$T/test-classes"

RES_ARGS=()   # -S folder of every library that has resources
PKGS=()       # library packages whose code reads its own R

unpack() {    # $1 = folder of .aar files, $2 = where their classes go
  local aar name x j
  for aar in "$1"/*.aar; do
    [ -e "$aar" ] || continue
    name=$(basename "$aar" .aar); x="$T/aar/x/$name"
    mkdir -p "$x"; unzip -q -o "$aar" -d "$x"
    for j in "$x"/classes.jar "$x"/libs/*.jar; do
      [ -f "$j" ] && unzip -q -o "$j" -d "$2" && rm -f "$2/META-INF/MANIFEST.MF"
    done
    if [ "$2" = "$T/classes" ]; then
      if [ -d "$x/res" ] && [ -n "$(ls -A "$x/res")" ]; then RES_ARGS+=(-S "$x/res"); fi
      if [ -s "$x/R.txt" ] || [ ! -e "$x/R.txt" ]; then
        PKGS+=("$(grep -o 'package="[^"]*"' "$x/AndroidManifest.xml" | head -1 | cut -d'"' -f2)")
      fi
    fi
  done
}
unpack "$T/aar/main" "$T/classes"
unpack "$T/aar/test" "$T/test-classes"

# the app's resources first: with several -S the leftmost wins, --auto-add-overlay adds the rest
ASSETS=(); [ -d src/main/assets ] && ASSETS=(-A src/main/assets)
aapt package -f -m --auto-add-overlay \
  -M src/main/AndroidManifest.xml \
  -I "$FW" \
  -S src/main/res "${RES_ARGS[@]}" "${ASSETS[@]}" \
  -0 mp3 -0 ogg -0 wav -0 ttf -0 json \
  --custom-package "$PKG" \
  --extra-packages "$(IFS=:; echo "${PKGS[*]}")" \
  -J "$T/generated-sources/r" \
  -F "$T/resources.ap_"

# the audio engine stand-in, under both names that FmodChangeUtils loads
if ls stubs/native/*.c >/dev/null 2>&1; then
  mkdir -p "$T/native"
  for lib in fmod sound; do
    gcc -shared -fPIC -O2 -I"$JAVA_HOME/include" -I"$JAVA_HOME/include/linux" \
        -o "$T/native/lib$lib.so" stubs/native/*.c -lmpg123 -lm
  done
fi
