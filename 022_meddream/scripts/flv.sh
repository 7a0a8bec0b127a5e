#!/bin/sh
# Video conversion run by VideoConverter (settings: com.ellerel.video.shellScriptsDir).
# $1 the video as an ffmpeg input (subfile,,start,<offset>,end,<end>,,:<file>), $2 the in-progress
# file, $3 the converted file, $4 the copy beside the cached video (not written here), $5 ffmpeg's
# output options. The in-progress file becomes the converted file once ffmpeg has succeeded.
ffmpeg -nostdin -i "$1" $5 "$2" && mv "$2" "$3"
