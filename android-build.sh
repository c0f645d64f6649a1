#!/usr/bin/env bash
# Run by Maven in generate-sources: unpacks the AARs that copy-dependencies left in target/aar
# (main ones into target/classes, test-only ones into target/test-classes), then compiles the app's
# and the libraries' resources in one Debian aapt run into R.java and target/resources.ap_.
set -euo pipefail
cd "$(dirname "$0")"
res=(); pkgs=()
for scope in main test; do
  dest=target/classes; [ $scope = test ] && dest=target/test-classes
  mkdir -p "$dest"
  for aar in target/aar/$scope/*.aar; do
    name=$(basename "$aar" .aar)
    [ $scope = test ] && [ -e "target/aar/main/$name.aar" ] && continue
    dir=target/aar/$scope/$name
    rm -rf "$dir"; mkdir -p "$dir"; unzip -qo "$aar" -d "$dir"
    for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
      [ -f "$jar" ] && unzip -qo "$jar" -d "$dest"
    done
    if [ $scope = main ] && [ -s "$dir/R.txt" ]; then
      [ -n "$(ls -A "$dir/res" 2>/dev/null)" ] && res+=(-S "$dir/res")
      pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)")
    fi
  done
done
mkdir -p target/generated-sources/r
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk --extra-packages "$(IFS=:; echo "${pkgs[*]}")" \
  -J target/generated-sources/r -F target/resources.ap_
