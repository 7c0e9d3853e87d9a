#!/usr/bin/env bash
# Key material for the https stand-ins, made at run time and never committed: a self-signed
# certificate for the fixed https hosts the code names, a trust store holding it, and a hosts file
# (for -Djdk.net.hosts.file) that sends those names to loopback addresses: the Facebook Graph
# stand-in listens on 127.0.0.1:443, the GNIP stream stand-in on 127.0.0.2:443.
# Usage: bash stubs/https-setup.sh [DIR]   (default: stubs/target/https; store password changeit)
set -e
dir=${1:-$(dirname "$0")/target/https}
mkdir -p "$dir"
rm -f "$dir/keystore.p12" "$dir/truststore.p12"
keytool -genkeypair -alias stand-in -keyalg RSA -keysize 2048 -validity 30 -dname CN=stand-in \
  -ext SAN=dns:graph.facebook.com,dns:gnip-stream.twitter.com,dns:stream.gnip.com \
  -keystore "$dir/keystore.p12" -storetype PKCS12 -storepass changeit
keytool -exportcert -alias stand-in -keystore "$dir/keystore.p12" -storepass changeit -file "$dir/stand-in.crt"
keytool -importcert -noprompt -alias stand-in -file "$dir/stand-in.crt" \
  -keystore "$dir/truststore.p12" -storetype PKCS12 -storepass changeit
cat > "$dir/hosts" <<HOSTS
127.0.0.1 localhost
127.0.0.1 graph.facebook.com
127.0.0.2 gnip-stream.twitter.com
127.0.0.2 stream.gnip.com
HOSTS
