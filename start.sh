#!/bin/bash
# Starts the app: the chat server (prosody) and the back-end stand-in come up, WelcomeActivity is launched
# under Robolectric and followed to the first screen the user gets; its texts are printed and a PNG of it
# is saved as target/first-screen.png.
set -euo pipefail
cd "$(dirname "$0")"
bash stubs/prosody/start.sh
mkdir -p target
mvn -B -q test -Dtest=AppStart -Dsurefire.failIfNoSpecifiedTests=false -Dtest.redirect=false "$@" > target/start.log 2>&1 \
  || { tail -40 target/start.log; exit 1; }
grep -E "^(First screen|  |Saved)" target/start.log
