#!/bin/sh
# Stand-in for the appliance's burnDVD.sh/burnCD.sh (growisofs/wodim from a path list): copies the
# files of $TR_IMAGE/CDPathList (default /var/archiver/image) into the disc folder $TR_DISC.
# A line is "disc/path=/local/file" (mkisofs graft point) or "/local/file" (to the disc's root).
DISC=${TR_DISC:-/media/dvd}
LIST=${TR_IMAGE:-/var/archiver/image}/CDPathList
[ -d "$DISC" ] || { echo "no disc in the drive ($DISC)" >&2; exit 1; }
[ -f "$LIST" ] || { echo "no path list $LIST" >&2; exit 1; }
while IFS= read -r line || [ -n "$line" ]; do
	[ -z "$line" ] && continue
	case "$line" in
	*=*) dest=${line%%=*}; src=${line#*=} ;;
	*) src=$line; dest=$(basename "$line") ;;
	esac
	mkdir -p "$DISC/$(dirname "$dest")" && cp -p "$src" "$DISC/$dest" || exit 1
done < "$LIST"
echo "burned $(grep -c . "$LIST") files to $DISC"
