#!/usr/bin/env bash
# Build step run by Maven (generate-sources): Maven puts no AAR on a class path, so this unpacks
# each AAR's classes into target/classes (test AARs into target/test-aar-classes, which surefire
# adds to the test class path), extracts the resources of the AARs that have them and makes R and
# target/resources.ap_ with Debian's aapt.
# It also makes the TLS key of the backend stand-in and the trust store the tests use.
set -euo pipefail
T=target
mkdir -p "$T/classes" "$T/test-aar-classes" "$T/aar-res" "$T/generated-sources/r"

unpack() { # $1 = aar, $2 = class output dir
  local tmp; tmp=$(mktemp -d)
  unzip -q -o "$1" 'classes.jar' 'libs/*.jar' 'res/*' AndroidManifest.xml -d "$tmp" 2>/dev/null || true
  for j in "$tmp"/classes.jar "$tmp"/libs/*.jar; do
    [ -f "$j" ] && unzip -q -o "$j" -x 'META-INF/*' -d "$2" >/dev/null 2>&1
  done
  if [ -d "$tmp/res" ] && [ -n "$(ls -A "$tmp/res")" ]; then
    local pkg; pkg=$(grep -o 'package="[^"]*"' "$tmp/AndroidManifest.xml" | head -1 | cut -d'"' -f2)
    rm -rf "$T/aar-res/$pkg"; mkdir -p "$T/aar-res/$pkg"
    cp -r "$tmp/res" "$T/aar-res/$pkg/"
  fi
  rm -rf "$tmp"
}

if [ ! -f "$T/aars.stamp" ] || ! cmp -s "$T/aars-test.txt" "$T/aars.stamp"; then
  tr ':' '\n' < "$T/aars-main.txt" | sort > "$T/aars-main.list"
  tr ':' '\n' < "$T/aars-test.txt" | sort > "$T/aars-test.list"
  while read -r a; do [ -n "$a" ] && unpack "$a" "$T/classes"; done < "$T/aars-main.list"
  comm -13 "$T/aars-main.list" "$T/aars-test.list" | while read -r a; do
    [ -n "$a" ] && unpack "$a" "$T/test-aar-classes"
  done
  cp "$T/aars-test.txt" "$T/aars.stamp"
fi

# R and the resource package, made again when the manifest or a resource is newer
if [ ! -f "$T/resources.ap_" ] || [ -n "$(find src/main/res src/main/AndroidManifest.xml -newer "$T/resources.ap_" | head -1)" ]; then
  args=()
  for d in "$T"/aar-res/*/res; do args+=(-S "$d"); done
  pkgs=$(ls "$T/aar-res" | tr '\n' ':' | sed 's/:$//')
  rm -rf "$T/generated-sources/r"; mkdir -p "$T/generated-sources/r"
  aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml \
    -I /usr/share/android-framework-res/framework-res.apk -S src/main/res "${args[@]}" \
    --extra-packages "$pkgs" -J "$T/generated-sources/r" -F "$T/resources.ap_"
fi

# TLS for the backend stand-in: a key for its host names, and a trust store holding its certificate
if [ ! -f "$T/backend-trust.p12" ]; then
  rm -f "$T/backend.p12" "$T/backend.crt"
  keytool -genkeypair -keystore "$T/backend.p12" -storetype PKCS12 -storepass changeit \
    -alias backend -keyalg RSA -keysize 2048 -validity 3650 -dname CN=backend.example \
    -ext SAN=dns:backend.example,dns:app.example,dns:educentre.example,dns:localhost >/dev/null 2>&1
  keytool -exportcert -keystore "$T/backend.p12" -storepass changeit -alias backend -file "$T/backend.crt" >/dev/null 2>&1
  keytool -importcert -noprompt -keystore "$T/backend-trust.p12" -storetype PKCS12 -storepass changeit \
    -alias backend -file "$T/backend.crt" >/dev/null 2>&1
fi
