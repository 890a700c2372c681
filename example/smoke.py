#!/usr/bin/env python3
"""Smoke check of the hosted jobs: starts WildFly with the example (run.sh), calls each job over
HTTP on 127.0.0.1, checks the answers, stops the server by its process id and prints
'N passed, N failed'. Exits 1 when a check fails."""
import datetime, glob, http.cookiejar, json, os, shutil, signal, subprocess, sys, time, urllib.error, urllib.request

HERE = os.path.dirname(os.path.abspath(__file__))
WILDFLY = os.path.join(HERE, "target", "wildfly-26.1.3.Final")
LOG = os.path.join(WILDFLY, "standalone", "log", "server.log")
BASE = "http://127.0.0.1:8080/example/webapi/"
results = []
cookies = urllib.request.build_opener(urllib.request.HTTPCookieProcessor(http.cookiejar.CookieJar()))


def call(path, method="GET", body=None, content_type="application/json", headers=None, opener=None):
    data = body.encode() if isinstance(body, str) else body
    req = urllib.request.Request(BASE + path, data=data, method=method, headers=dict(headers or {}))
    if data is not None:
        req.add_header("Content-Type", content_type)
    try:
        with (opener or urllib.request.build_opener()).open(req, timeout=60) as res:
            text = res.read().decode()
            status = res.status
    except urllib.error.HTTPError as err:
        text, status = err.read().decode(), err.code
    except urllib.error.URLError:
        return 0, None
    try:
        return status, json.loads(text) if text else None
    except ValueError:
        return status, text


def check(name, condition, detail=""):
    results.append(bool(condition))
    print(("PASS " if condition else "FAIL ") + name + ("" if condition else "  " + str(detail)[:400]), flush=True)


def wait_for(predicate, seconds):
    end = time.time() + seconds
    while time.time() < end:
        value = predicate()
        if value:
            return value
        time.sleep(0.5)
    return predicate()


def log_text():
    with open(LOG, encoding="utf-8", errors="replace") as f:
        return f.read()


def run_checks():
    # fake clock
    check("fake date", call("ntscommons/arc/diagnose/fake/date/2020/2/29")[1] == "FAKED: 2020/02/29 00:00:00")
    check("fake datetime", call("ntscommons/arc/diagnose/fake/datetime/2021/3/4/5/6/7")[1] == "FAKED: 2021/03/04 05:06:07")
    check("fake check", call("ntscommons/arc/diagnose/fake/check")[1] == "FAKED... NOW: 2021/03/04 05:06:07")
    check("fake reset", str(call("ntscommons/arc/diagnose/fake/reset")[1]).startswith("RESET... NOW: ")
          and str(call("ntscommons/arc/diagnose/fake/check")[1]).startswith("NOT FAKED"))

    # async tasks
    task_id = call("example/task?millis=1000", "POST")[1]
    info = wait_for(lambda: (lambda i: i if i.get("status") == "COMPLETED" else None)(call("ntscommons/arc/task/async/info/" + task_id, "POST")[1]), 20)
    check("async task completes with its data", info and [d["key"] + "=" + d["valueAsString"] for d in info["taskDatas"]] == ["started=yes"], info)
    check("async task data read once", call("ntscommons/arc/task/async/info/" + task_id, "POST")[1]["taskDatas"] == [])
    status, _ = call("ntscommons/arc/task/async/requesttocancel/" + task_id, "POST")
    check("cancel after the end leaves the task completed",
          status == 204 and call("ntscommons/arc/task/async/info/" + task_id, "POST")[1]["status"] == "COMPLETED")
    long_id = call("example/task?millis=30000", "POST")[1]
    wait_for(lambda: call("ntscommons/arc/task/async/info/" + long_id, "POST")[1]["status"] == "RUNNING", 20)
    status, _ = call("ntscommons/arc/task/async/requesttocancel/" + long_id, "POST")
    info = wait_for(lambda: (lambda i: i if i["status"] == "CANCELLED" else None)(call("ntscommons/arc/task/async/info/" + long_id, "POST")[1]), 20)
    check("async task cancelled on request", status == 204 and info, info)
    status, body = call("ntscommons/arc/task/async/info/no-such-task", "POST")
    check("unknown task id answered by the error mapper", status == 500 and body["businessException"] is False, body)

    # scheduling
    status, body = call("example/schedule/taro", "POST")
    check("job scheduled with a next fire time", status == 200 and body["next"] != "none", body)
    runs = wait_for(lambda: "taro" in call("example/schedule")[1]["runs"], 20)
    check("job ran with its user data", runs)
    check("job unscheduled", call("example/unschedule", "POST")[1]["next"] == "none")
    text = log_text()
    check("Quartz started by the bundled listeners", "CdiJobFactoryInitializer contextInitialized" in text
          and "Failed to initialize QuartzScheduler" not in text)

    # transactions and data access
    check("TransactionService.execute", call("example/orders/execute?names=a", "POST")[1] == ["a"])
    check("TransactionService.separateForEachTask", call("example/orders/separate?names=b,c", "POST")[1] == ["a", "b", "c"])
    check("TransactionService.parallel", call("example/orders/parallel?names=d,e,f", "POST")[1] == list("abcdef"))
    body = call("example/orders")[1]
    today = datetime.date.today().strftime("%Y/%m/%d")
    check("read back through JPA and JDBC with the date converters", body["jpa"] == list("abcdef")
          and body["jdbc"] == [n + "@" + today + "@true" for n in "abcdef"] and body["intercepted"] > 0, body)

    # domain event
    check("domain event subscriber ran", call("example/event/o1", "POST")[1] == ["o1"])

    # files
    status, body = call("example/file", "POST", "hello file", "text/plain")
    check("file stored", status == 200 and body["content"] == "hello file" and body["name"] == "note.txt"
          and body["mimeType"] == "text/plain", body)
    check("file read back", call("example/file/" + body["id"])[1]["content"] == "hello file")
    check("temporary file and zip container", call("example/zip", "POST", "zipped text", "text/plain")[1]
          == {"temp": "zipped text", "unzipped": "zipped text"})

    # exception mapper
    status, body = call("example/error/business")
    check("business error as JSON", status == 200 and body["businessException"] and body["messageId"] == "APP_E_SAMPLE"
          and body["message"] == "sample is not accepted.", body)
    status, body = call("example/error/unexpected")
    check("unexpected error as JSON", status == 500 and body["businessException"] is False and body["errorMessage"] == "error", body)

    # filters
    call("ntscommons/arc/diagnose/rewrite/const/nts.arc.layer.ws.preprocess.filters.RequestPerformanceDiagnose/THRESHOLD_MILLISEC_TO_WARN/0")
    call("ntscommons/arc/diagnose/fake/check")
    text = log_text()
    check("rewrite (debug mode) and slow-request warning with the user", "SLOW REQUEST" in text and "user: example-user" in text)
    check("embedded stopwatch per request", "Embed Stopwatch TOTAL" in text)
    call("example/session?value=first", opener=cookies)
    call("example/session?value=one", headers={"X-SubSessionId": "tab1"}, opener=cookies)
    call("example/session?value=two", headers={"X-SubSessionId": "tab2"}, opener=cookies)
    check("sub-session per tab", call("example/session?value=x", headers={"X-SubSessionId": "tab1"}, opener=cookies)[1]["previous"] == "one"
          and call("example/session?value=y", headers={"X-SubSessionId": "tab2"}, opener=cookies)[1]["previous"] == "two")

    # diagnose web services
    status, body = call("ntscommons/arc/diagnose/checkstateless/1", "POST")
    found = {d["className"]: d["fieldNames"] for d in body}
    check("stateless checker, static final required", "DELETES_DEAD_TASKS" in found.get("nts.arc.task.internal.DefaultAsyncTaskInfoService", []), body)
    status, body = call("ntscommons/arc/diagnose/checkstateless/2", "POST")
    found = {d["className"]: d["fieldNames"] for d in body}
    check("stateless checker, static or final allowed", "DELETES_DEAD_TASKS" not in found.get("nts.arc.task.internal.DefaultAsyncTaskInfoService", []), body)
    check("embed stopwatch reinit", call("nts/arc/diagnose/stopwatch/embed/reinit")[1] == {"value": "OK"})

    # CDI test web service and JSON
    invoke = {"pubClass": "example.ExampleResource", "method": "daysAfter",
              "params": [{"type": "generaldate", "value": "20240228"}, {"type": "int", "value": 2}]}
    check("CDI bean method invoked with parameters", call("test/cdi/invoke", "POST", json.dumps(invoke))[1] == {"value": "2024/03/01"})
    status, body = call("example/json", "POST", json.dumps({"plain": 2, "detailed": "RUNNING",
                        "date": "2024-03-01T12:00:00Z", "dateTime": "2024-03-01T09:30:00+09:00"}))
    check("enum and date JSON", body == {"plain": "RUNNING", "detailed": {"value": 2, "fieldName": "RUNNING", "localizedName": "Running"},
                                         "date": "2024/03/01", "dateTime": "2024/03/01 09:30:00"}, body)

    # response-time CSV: written when a request ends in the next ten-minute window
    csv_dir = os.path.join(WILDFLY, "standalone", "log", "performance")
    if not glob.glob(os.path.join(csv_dir, "*", "example_*_log.csv")):
        now = datetime.datetime.now()
        boundary = now.replace(minute=now.minute - now.minute % 10, second=0, microsecond=0) + datetime.timedelta(minutes=10)
        print("waiting %d s for the next ten-minute window" % (boundary - now).total_seconds(), flush=True)
        time.sleep((boundary - now).total_seconds() + 1)
        call("ntscommons/arc/diagnose/fake/check")
    def csv_lines():  # the file exists before its rows are written
        files = glob.glob(os.path.join(csv_dir, "*", "example_*_log.csv"))
        lines = open(files[0], encoding="shift_jis").read().splitlines() if files else []
        return lines if len(lines) > 1 else None
    lines = wait_for(csv_lines, 20) or []
    check("response-time CSV", lines and lines[0].startswith("IP,WEBAPP,DATE") and any(",webapi/" in l for l in lines[1:]), lines[:3])


def main():
    shutil.rmtree(os.path.join(WILDFLY, "standalone", "log"), ignore_errors=True)
    os.makedirs(os.path.join(HERE, "target"), exist_ok=True)
    server = subprocess.Popen([os.path.join(HERE, "run.sh")], stdout=open(os.path.join(HERE, "target", "run.log"), "w"),
                              stderr=subprocess.STDOUT, start_new_session=True)
    pid = None
    try:
        up = wait_for(lambda: server.poll() is None and call("ntscommons/arc/diagnose/fake/check")[0] == 200
                      if os.path.exists(LOG) else False, 900)
        if not up:
            check("server started with the example", False, "see example/target/run.log")
        else:
            with open(os.path.join(WILDFLY, "wildfly.pid")) as f:
                pid = int(f.read().strip())
            run_checks()
            # undeploy: Quartz is shut down through the same listener
            os.remove(os.path.join(WILDFLY, "standalone", "deployments", "example.war.deployed"))
            check("scheduler shut down on undeploy", wait_for(lambda: "shutdown complete" in log_text(), 60))
    finally:
        if pid:
            os.kill(pid, signal.SIGTERM)
        try:
            server.wait(timeout=120)
        except subprocess.TimeoutExpired:
            os.killpg(server.pid, signal.SIGKILL)
    passed = results.count(True)
    print("%d passed, %d failed" % (passed, len(results) - passed))
    return 0 if results and all(results) else 1


if __name__ == "__main__":
    sys.exit(main())
