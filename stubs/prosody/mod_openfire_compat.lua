-- What the app expects of its (Openfire) server beyond plain XMPP:
-- 1. It goes online by sending <presence/> and waits up to 3 s for a headline "goOnlineSuccess"
--    (BaseActivity, MyPacketListener); without it, it logs in again. Each such presence gets that receipt.
-- 2. A message kept for an offline user carries the legacy delay stamp the app reads (jabber:x:delay,
--    "yyyyMMddTHH:mm:ss" UTC; SingleChatListener), besides prosody's own urn:xmpp:delay.
local st = require "util.stanza";
local datetime = require "util.datetime";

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
