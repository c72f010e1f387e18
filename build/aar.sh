#!/bin/bash
# Run by Maven (exec-maven-plugin, generate-sources) from the project root.
# Unpacks the AARs listed in target/aar-{main,test}.txt, puts their classes into
# target/classes or target/test-classes, and runs aapt to make the R classes and
# target/resources.ap_ (read by Robolectric through test_config.properties).
set -euo pipefail
T=target
mkdir -p "$T/aar" "$T/classes" "$T/test-classes" "$T/generated-sources/r"
res=(); pkgs=()

unjar() { # unzip a jar's classes into $2; unzip exits 11 when nothing matched the exclusion
  unzip -qo "$1" -x 'META-INF/*' -d "$2" 2>/dev/null || [ $? -eq 11 ] || { echo "aar.sh: cannot unzip $1" >&2; return 1; }
}

unpack() { # $1: class path file from maven-dependency-plugin, $2: folder for the classes
  local list a d name
  list=$(cat "$1")
  IFS=: read -ra aars <<< "$list"
  for a in "${aars[@]}"; do
    [ -n "$a" ] || continue
    name=$(dirname "$(dirname "$a")")                   # .../repository/group/path/artifact
    name=${name#*/repository/}; d=$T/aar/${name//\//.}   # e.g. target/aar/android.arch.core.runtime
    rm -rf "$d" && mkdir -p "$d" && unzip -qo "$a" -d "$d"
    for j in "$d"/classes.jar "$d"/libs/*.jar; do
      if [ -f "$j" ]; then unjar "$j" "$2"; fi
    done
    if [ "$2" = "$T/classes" ] && [ -d "$d/res" ]; then res+=(-S "$d/res"); fi
    if [ "$2" = "$T/classes" ] && [ -s "$d/R.txt" ]; then
      pkgs+=("$(grep -o 'package="[^"]*"' "$d/AndroidManifest.xml" | head -1 | cut -d'"' -f2)")
    fi
  done
}

unpack "$T/aar-main.txt" "$T/classes"
unpack "$T/aar-test.txt" "$T/test-classes"

assets=(); [ -d src/main/assets ] && assets=(-A src/main/assets)
extra=$(printf "%s\n" "${pkgs[@]}" | sort -u | paste -sd:)   # manifest packages of AARs with resources
aapt package -f -m --auto-add-overlay --no-version-vectors \
  -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" "${assets[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk \
  -J "$T/generated-sources/r" ${extra:+--extra-packages "$extra"} -F "$T/resources.ap_"
