#!/usr/bin/env bash
# The XMPP server behind ImService: Debian's prosody, bound on this machine only, on the address
# that the test JVM's hosts file (-Djdk.net.hosts.file, made by build/standin-cert.sh) gives the
# app's XMPP host; it speaks TLS on the server stand-in's certificate. Tests run it; nothing is
# installed system-wide.
# usage: prosody.sh <hosts file> run            config + prosody in the foreground with no accounts (the caller stops it)
#        prosody.sh <hosts file> register USER DOMAIN PASSWORD
set -euo pipefail
B=$(cd "$(dirname "$1")" && pwd); ADDR=$(awk '/ im\.patient-app\.example/ {print $1}' "$1"); D=$B/prosody-$ADDR
mkdir -p "$D/data"
[ -s "$D/server.key" ] || openssl pkcs12 -in "$B/server.p12" -passin pass:changeit -nodes -nocerts -out "$D/server.key" 2>/dev/null
[ -s "$D/server.crt" ] || openssl pkcs12 -in "$B/server.p12" -passin pass:changeit -nokeys -out "$D/server.crt" 2>/dev/null
cat > "$D/prosody.cfg.lua" <<CFG
run_as_root = true
pidfile = "$D/prosody.pid"
data_path = "$D/data"
plugin_paths = {}
modules_enabled = { "disco", "roster", "saslauth", "tls", "ping", "posix" }
modules_disabled = { "s2s" }
c2s_interfaces = { "$ADDR" }
c2s_ports = { 5222 }
s2s_ports = {}
http_ports = {}
https_ports = {}
c2s_require_encryption = true
authentication = "internal_hashed"
log = { { levels = { min = "info" }, to = "file", filename = "$D/prosody.log" } }
certificates = "$D"
ssl = { key = "$D/server.key", certificate = "$D/server.crt" }
VirtualHost "patient-app.example"
VirtualHost "test.patient-app.example"
CFG
case $2 in
  run) rm -rf "$D/data"; mkdir -p "$D/data"; exec prosody -F --config "$D/prosody.cfg.lua" ;;
  register) exec prosodyctl --config "$D/prosody.cfg.lua" register "$3" "$4" "$5" ;;
esac
