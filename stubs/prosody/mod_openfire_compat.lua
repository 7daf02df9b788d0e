-- What the app expects of its (Openfire) server beyond plain XMPP:
-- 1. It goes online by sending <presence/> and waits up to 3 s for a headline "goOnlineSuccess"
--    (BaseActivity, MyPacketListener); without it, it logs in again. Each such presence gets that receipt.
-- 2. A message kept for an offline user carries the legacy delay stamp the app reads (jabber:x:delay,
--    "yyyyMMddTHH:mm:ss" UTC; SingleChatListener), besides prosody's own urn:xmpp:delay.
-- 3. A login that replaces a session of the same account (prosody then closes the old one with a conflict stream
--    error) first sends the old session the headline by which the app knows it was logged in elsewhere (MyPacketListener).
local st = require "util.stanza";
local datetime = require "util.datetime";
local resourceprep = require "util.encodings".stringprep.resourceprep;

module:hook("pre-presence/bare", function(event)
	local origin, stanza = event.origin, event.stanza;
	if origin.type == "c2s" and origin.full_jid and not stanza.attr.to and not stanza.attr.type then
		origin.send(st.message({ type = "headline", from = module.host, to = origin.full_jid })
			:tag("body"):text("goOnlineSuccess"));
	end
end, 10);

module:hook("message/offline/handle", function(event)
	event.stanza:tag("x", { xmlns = "jabber:x:delay", from = module.host, stamp = datetime.legacy() }):up();
end, 1);

module:hook("pre-resource-bind", function(event)
	local session = event.session;
	local user = prosody.hosts[session.host].sessions[session.username];
	local old = user and user.sessions[resourceprep(event.resource or "", true) or ""];
	if old then
		old.send(st.message({ type = "headline", from = module.host, to = old.full_jid })
			:tag("body"):text("该账号已在其它地方登陆"));
	end
end);
