#!/bin/sh
# Stand-in for the appliance's eraseCD.sh: the same as eraseDVD.sh.
exec "$(dirname "$0")/eraseDVD.sh" "$@"
