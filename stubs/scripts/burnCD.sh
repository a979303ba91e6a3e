#!/bin/sh
# Stand-in for the appliance's burnCD.sh: the same folder copy as burnDVD.sh.
exec "$(dirname "$0")/burnDVD.sh" "$@"
