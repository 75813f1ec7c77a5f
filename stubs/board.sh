#!/bin/sh
# Starts the sensor board stand-in (stubs/BoardStandIn.java, not the real board) behind a pty
# linked at /dev/ttyUSB0, one of the ports the Arduino Client looks for. Needs root and socat.
cd "$(dirname "$0")" && exec socat pty,raw,echo=0,link=/dev/ttyUSB0 EXEC:"java BoardStandIn.java"
