#!/bin/bash
# Creates, when missing, <dir>/stub-server.jks (the stand-in server's self-signed key for every
# name in stubs/hosts) and <dir>/stub-trust.jks (a trust store holding that certificate).
# Both use the password "changeit".
set -e
dir="${1:?usage: keystore.sh <target-dir>}"
here="$(cd "$(dirname "$0")" && pwd)"
mkdir -p "$dir"
if [ ! -f "$dir/stub-server.jks" ] || [ ! -f "$dir/stub-trust.jks" ]; then
  rm -f "$dir/stub-server.jks" "$dir/stub-trust.jks" "$dir/stub-server.pem"
  san="ip:127.0.0.1$(awk '!/^#/ && NF >= 2 { for (i = 2; i <= NF; i++) printf ",dns:%s", $i }' "$here/hosts")"
  keytool -genkeypair -noprompt -alias stub -keyalg RSA -keysize 2048 -validity 3650 \
    -dname "CN=stub company server" -ext "SAN=$san" \
    -keystore "$dir/stub-server.jks" -storetype JKS -storepass changeit -keypass changeit
  keytool -exportcert -rfc -alias stub -keystore "$dir/stub-server.jks" -storepass changeit -file "$dir/stub-server.pem"
  keytool -importcert -noprompt -alias stub -file "$dir/stub-server.pem" \
    -keystore "$dir/stub-trust.jks" -storetype JKS -storepass changeit
fi
