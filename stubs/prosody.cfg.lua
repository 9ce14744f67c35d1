-- The XMPP server for tests and runs: Debian's prosody, plain client connections on 127.0.0.1:5222.
-- stubs/start-servers.sh fills in DATA (a folder under target/) and starts it with --config.
run_as_root = true
daemonize = false
interfaces = { "127.0.0.1" }
c2s_ports = { 5222 }
s2s_ports = { }
modules_enabled = { "roster"; "saslauth"; "disco"; "ping"; "register"; "presence"; "version" }
modules_disabled = { "s2s"; "tls" }
c2s_require_encryption = false
allow_unencrypted_plain_auth = true
allow_registration = true
authentication = "internal_plain"
data_path = "DATA"
pidfile = "DATA/prosody.pid"
log = { info = "DATA/prosody.log" }
VirtualHost "chatservice.example"
