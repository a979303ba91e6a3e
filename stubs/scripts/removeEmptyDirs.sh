#!/bin/sh
# Stand-in for the appliance's removeEmptyDirs.sh: removes empty folders under the recordings folder $TR_CALLS.
find "${TR_CALLS:-/var/calls/}" -mindepth 1 -type d -empty -delete
