#!/usr/bin/env bash
# Server stand-in (stubs/server): makes its TLS certificate at build time, the trust store the
# tests use (-Djavax.net.ssl.trustStore) and the hosts file (-Djdk.net.hosts.file) that maps the
# app's hosts to 127.0.0.1. Nothing binary is committed.
# usage: standin-cert.sh <project.build.directory>
set -euo pipefail
DIR=$1/standin
HOSTS="service.example staging.service.example datacollect.example datacollect-test.example test-api.example
notice.example demo.patient-app.example m.patient-app.example pay-callback.example www.health-portal.example"
# the wallet's server stand-in listens on .2 of the same net (STANDIN_NET lets builds in other
# folders run their stand-ins side by side); the XMPP server (stubs/xmpp/prosody.sh) on .3
NET=${STANDIN_NET:-127.0.0}
WALLET_HOSTS="oauth.sdkhost.example cdn-primary.example cdn-backup.example mobile.payservice.example mobile.upload.example"
KEYTOOL=${JAVA_HOME:+$JAVA_HOME/bin/}keytool
mkdir -p "$DIR"
# hosts-K is for surefire's fork K (test classes run in JVMs side by side, each with its own stand-ins)
for k in 0 1 2 3 4; do
  { echo "127.0.0.1 localhost"; for h in $HOSTS; do echo "$NET.$((3 * k + 1)) $h"; done
    for h in $WALLET_HOSTS; do echo "$NET.$((3 * k + 2)) $h"; done
    echo "$NET.$((3 * k + 3)) im.patient-app.example im-test.patient-app.example"; } > "$DIR/hosts-$k"
done
cp "$DIR/hosts-0" "$DIR/hosts"
if [ ! -s "$DIR/trust.p12" ] || [ ! -s "$DIR/server.p12" ]; then
  rm -f "$DIR/server.p12" "$DIR/trust.p12" "$DIR/server.cer"
  SAN=$(printf 'dns:%s,' $HOSTS $WALLET_HOSTS localhost); SAN=${SAN%,}
  "$KEYTOOL" -genkeypair -alias standin -keyalg RSA -keysize 2048 -validity 3650 -dname "CN=service.example" \
    -ext "SAN=$SAN" -keystore "$DIR/server.p12" -storetype PKCS12 -storepass changeit -keypass changeit
  "$KEYTOOL" -exportcert -alias standin -keystore "$DIR/server.p12" -storepass changeit -file "$DIR/server.cer"
  "$KEYTOOL" -importcert -noprompt -alias standin -file "$DIR/server.cer" -keystore "$DIR/trust.p12" \
    -storetype PKCS12 -storepass changeit
fi
