#!/usr/bin/env bash
# Starts the WebDAV server of selnetia-dav.conf (Debian's apache2) unless it runs already.
set -e
cd "$(dirname "$0")"
D=/var/lib/selnetia-dav
mkdir -p $D/files/private $D/lock
cp htpasswd $D/htpasswd
chown -R www-data:www-data $D
apache2 -f "$PWD/selnetia-dav.conf" -k start
