-- Chat server of the app (stands in for its Openfire server): Debian's prosody, run by start.sh as the
-- current user with its data under $PROSODY_DATA. Plain login without TLS, as Smack 3.2.1 does it.
local data = os.getenv("PROSODY_DATA") or "/tmp/xjwy-prosody"
local here = os.getenv("PROSODY_STUBS") or "."
data_path = data
pidfile = data .. "/prosody.pid"
log = { info = data .. "/prosody.log", error = data .. "/prosody.err" }
plugin_paths = { here }
certificates = data
run_as_root = true
interfaces = { "127.0.0.1" }
c2s_ports = { 5222 }
s2s_ports = { }
admin_ports = { }
c2s_require_encryption = false
allow_unencrypted_plain_auth = true
authentication = "internal_plain"
storage = "internal"
modules_enabled = { "roster", "saslauth", "legacyauth", "disco", "private", "vcard_legacy", "ping", "time", "version",
	"offline", "posix", "openfire_compat" }
modules_disabled = { "s2s", "tls" }

VirtualHost "chat.example"

-- The property's notice desk: notices come from propertynotice@service.example (MoreHouseKeepServiceActivity's 物业通知).
VirtualHost "service.example"
