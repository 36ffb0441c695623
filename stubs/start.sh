#!/bin/bash
# Starts the stand-ins for the NSE servers (https, port 443) and the update service (http, port
# 80) in the background, after making the NSE stand-in's self-signed certificate on first use.
# The JVM that runs the app reaches them through -Djdk.net.hosts.file=stubs/hosts and trusts the
# certificate through -Djavax.net.ssl.trustStore=stubs/keystore.p12 (see pom.xml).
set -e
cd "$(dirname "$0")"
if [ ! -f keystore.p12 ]; then
  keytool -genkeypair -alias nse -keyalg RSA -keysize 2048 -validity 3650 -storetype PKCS12 \
    -keystore keystore.p12 -storepass stubpass -keypass stubpass -dname CN=nseindia.com \
    -ext SAN=dns:archives.nseindia.com,dns:www1.nseindia.com,dns:nseindia.com
fi
pkill -f '(NseServer|UpdateServer)[.]java' || true
mkdir -p ../target
nohup java NseServer.java nse-data keystore.p12 stubpass > ../target/nse-stub.log 2>&1 &
nohup java UpdateServer.java update-data/latest-apps.properties > ../target/update-stub.log 2>&1 &
for log in nse-stub update-stub; do
  for i in $(seq 1 60); do grep -q listening ../target/$log.log 2>/dev/null && break; sleep 0.5; done
  grep -q listening ../target/$log.log || { cat ../target/$log.log; exit 1; }
done
