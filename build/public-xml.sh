#!/bin/sh
# Writes a values/public.xml that gives every resource defined in the given res folders
# the number that the committed R.java gives it (ids are all declared here as well).
# usage: public-xml.sh R.java out.xml res-dir...
rjava=$1; out=$2; shift 2
files=$(for d in "$@"; do find "$d" -type f ! -path '*/values*'; done | sed 's#.*/\([a-z]*\)[^/]*/\([^/.]*\)\.[^/]*$#\1 \2#' | sort -u)
values=$(for d in "$@"; do cat "$d"/values*/*.xml 2>/dev/null; done | tr '<' '\n' \
  | sed -n 's#^\(string\|color\|dimen\|style\|attr\|declare-styleable\|array\|string-array\|integer\|bool\|item\)[^>]* name="\([^"]*\)".*#\1 \2#p' \
  | sed 's/^string-array/array/' | sort -u)
{
  echo '<?xml version="1.0" encoding="utf-8"?>'
  echo '<resources>'
  awk -v files="$files" -v values="$values" '
    BEGIN { n = split(files, f, "\n"); for (i = 1; i <= n; i++) have[f[i]] = 1
            n = split(values, v, "\n"); for (i = 1; i <= n; i++) { split(v[i], p, " "); k = p[2]; gsub(/\./, "_", k); have[p[1] " " k] = p[2] } }
    /static final class/ { type = $5; next }
    type != "styleable" && /static final int/ {
      split($5, kv, "="); name = kv[1]; id = kv[2]; sub(/;.*/, "", id)
      if (type == "id") print "<item type=\"id\" name=\"" name "\"/>"
      else if (!((type " " name) in have)) next
      if (type != "id" && have[type " " name] != 1) name = have[type " " name]
      print "<public type=\"" type "\" name=\"" name "\" id=\"" id "\"/>"
    }' "$rjava"
  echo '</resources>'
} > "$out"
