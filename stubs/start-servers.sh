#!/bin/bash
# Starts the servers the app talks to, for tests and runs: Debian's prosody (XMPP, 127.0.0.1:5222) and the
# backend/Twitter stand-in (stubs/server, HTTP :80 and HTTPS :443 on 127.0.0.1). Makes a self-signed
# certificate for the host names in stubs/hosts and a trust store the app's JVM uses. Idempotent: servers already
# listening are left running. State lives in target/stubs.
set -e
cd "$(dirname "$0")/.."
S=target/stubs
mkdir -p "$S/prosody" "$S/files"
names=$(awk '!/^#/ {for (i = 2; i <= NF; i++) if ($i != "localhost") printf "%sdns:%s", (n++ ? "," : ""), $i}' stubs/hosts)
if [ ! -f "$S/trust.p12" ]; then
  keytool -genkeypair -alias stub -keyalg RSA -keysize 2048 -validity 3650 -dname CN=stub -ext "SAN=$names" \
    -keystore "$S/server.p12" -storetype PKCS12 -storepass changeit -keypass changeit >/dev/null 2>&1
  keytool -exportcert -alias stub -keystore "$S/server.p12" -storepass changeit -file "$S/stub.crt" >/dev/null 2>&1
  keytool -importcert -noprompt -alias stub -file "$S/stub.crt" -keystore "$S/trust.p12" -storetype PKCS12 \
    -storepass changeit >/dev/null 2>&1
fi
up() { (exec 3<>"/dev/tcp/127.0.0.1/$1") 2>/dev/null; }
data=$(cd "$S/prosody" && pwd)
sed "s|DATA|$data|g" stubs/prosody.cfg.lua > "$S/prosody.cfg.lua"
if ! up 5222; then
  nohup prosody --config "$(pwd)/$S/prosody.cfg.lua" > "$S/prosody.out" 2>&1 < /dev/null &
fi
if ! up 443; then
  nohup java stubs/server/StubServer.java "$S/server.p12" stubs/server/twitter-data.json "$S/files" \
    "$(pwd)/$S/prosody.cfg.lua" > "$S/server.out" 2>&1 < /dev/null &
fi
for i in $(seq 1 60); do
  up 5222 && { [ ! -f stubs/server/StubServer.java ] || { up 80 && up 443; }; } && exit 0
  sleep 1
done
echo "servers did not start; see $S/prosody.out and $S/server.out" >&2
exit 1
