#!/usr/bin/env bash
# Stands in for Twitter's API: starts stubs/TwitterApiStub.java on port 443 of this machine (root
# only), runs the program against it, and stops the stand-in when the window closes.
set -e
cd "$(dirname "$0")/.."
java stubs/TwitterApiStub.java &
stub=$!
trap 'kill $stub' EXIT
until (: < /dev/tcp/127.0.0.1/443) 2>/dev/null; do
    kill -0 $stub
    sleep 0.5
done
mvn -q -Ptwitter-stub javafx:run
