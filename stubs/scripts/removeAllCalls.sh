#!/bin/sh
# Stand-in for the appliance's removeAllCalls.sh: deletes every .TRC recording under $TR_CALLS and
# the folders left empty.
find "${TR_CALLS:-/var/calls/}" -type f -iname '*.trc' -delete && exec "$(dirname "$0")/removeEmptyDirs.sh"
