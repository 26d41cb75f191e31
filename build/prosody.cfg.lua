-- Prosody configuration for the XMPP push channel in runs and tests (build/xmpp-server.sh starts it).
-- Listens on this machine only, on ENV_CROPLENS_XMPP_PORT, and keeps its data in ENV_CROPLENS_XMPP_DATA.
-- The stand-in CropLens server logs in as croplens@localhost (registering itself in-band), creates each
-- app user's account <UserID>@localhost with the user's verification code as password through the admin
-- commands, and pushes the user's notifications as messages.

data_path = ENV_CROPLENS_XMPP_DATA
pidfile = ENV_CROPLENS_XMPP_DATA .. "/prosody.pid"
log = { info = ENV_CROPLENS_XMPP_DATA .. "/prosody.log"; error = ENV_CROPLENS_XMPP_DATA .. "/prosody.err" }

interfaces = { "127.0.0.1" }
c2s_ports = { tonumber(ENV_CROPLENS_XMPP_PORT) }
c2s_direct_tls_ports = {}
http_ports = {}
https_ports = {}

modules_enabled = { "roster", "saslauth", "disco", "register", "offline", "ping", "posix", "adhoc", "admin_adhoc" }
modules_disabled = { "s2s", "tls" }

-- No certificate on this machine: plain connections, SCRAM logins.
c2s_require_encryption = false
allow_registration = true
authentication = "internal_hashed"
storage = "internal"

admins = { "croplens@localhost" }

VirtualHost "localhost"
