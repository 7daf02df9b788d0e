-- The app goes online by sending <presence/> and waits up to 3 s for a headline "goOnlineSuccess"
-- (MyPacketListener); without it, it logs in again. This answers each such presence with that receipt.
local st = require "util.stanza";

module:hook("pre-presence/bare", function(event)
	local origin, stanza = event.origin, event.stanza;
	if origin.type == "c2s" and origin.full_jid and not stanza.attr.to and not stanza.attr.type then
		origin.send(st.message({ type = "headline", from = module.host, to = origin.full_jid })
			:tag("body"):text("goOnlineSuccess"));
	end
end, 10);
