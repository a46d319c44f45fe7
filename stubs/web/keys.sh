#!/usr/bin/env bash
# Makes the web stand-in's TLS key for the host names in stubs/web/hosts, and a trust store holding
# its certificate for the JVM that calls it (-Djavax.net.ssl.trustStore). Usage: keys.sh DIR
set -e
dir=$1
[ -f "$dir/truststore.p12" ] && exit 0
mkdir -p "$dir"
sans=$(grep -v '^#' "$(dirname "$0")/hosts" | awk '{for (i = 2; i <= NF; i++) printf "%sdns:%s", (i > 2 ? "," : ""), $i}')
keytool -genkeypair -alias stand-in -keyalg RSA -keysize 2048 -validity 3650 -dname CN=stand-in -ext "SAN=$sans" \
  -storetype PKCS12 -keystore "$dir/keystore.p12" -storepass changeit
keytool -exportcert -alias stand-in -storetype PKCS12 -keystore "$dir/keystore.p12" -storepass changeit -file "$dir/stand-in.crt"
keytool -importcert -noprompt -alias stand-in -file "$dir/stand-in.crt" -storetype PKCS12 -keystore "$dir/truststore.p12" -storepass changeit
