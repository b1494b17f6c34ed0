// The app's SCORM 1.2 runtime. ScormPlayerActivity injects it into every page and then calls
// window.API.InternalLoadProgress(historyJson, studentId). Values the package sets are kept here
// and reported to the app through its CTVAndroid bridge.
(function () {
    var values = {};
    var initialized = false;
    var lastError = "0";
    var errorStrings = {
        "0": "No error",
        "101": "General exception",
        "201": "Invalid argument error",
        "301": "Not initialized"
    };

    function report(method, arg) {
        if (window.CTVAndroid && window.CTVAndroid[method]) {
            window.CTVAndroid[method](arg);
        }
    }

    function ready() {
        lastError = initialized ? "0" : "301";
        return initialized;
    }

    window.API = {
        LMSInitialize: function (param) {
            initialized = true;
            lastError = "0";
            report("lmsInitialize", String(param || ""));
            return "true";
        },
        LMSFinish: function (param) {
            if (!ready()) return "false";
            report("lmsCommit", String(param || ""));
            initialized = false;
            return "true";
        },
        LMSGetValue: function (key) {
            if (!ready()) return "";
            return values.hasOwnProperty(key) ? values[key] : "";
        },
        LMSSetValue: function (key, value) {
            if (!ready()) return "false";
            if (!key) {
                lastError = "201";
                return "false";
            }
            values[key] = String(value);
            report("LMSSetValue", key + "@" + values[key]);
            return "true";
        },
        LMSCommit: function (param) {
            if (!ready()) return "false";
            report("lmsCommit", String(param || ""));
            return "true";
        },
        LMSGetLastError: function () {
            return lastError;
        },
        LMSGetErrorString: function (code) {
            return errorStrings[String(code)] || "";
        },
        LMSGetDiagnostic: function (code) {
            return errorStrings[String(code || lastError)] || "";
        },
        // history: a JSON object of key -> value, possibly "" or "{}".
        InternalLoadProgress: function (history, studentId) {
            values = {};
            var saved = {};
            try {
                saved = history ? JSON.parse(history) : {};
            } catch (e) {
                saved = {};
            }
            for (var key in saved) {
                if (saved.hasOwnProperty(key) && saved[key] !== null) {
                    values[key] = String(saved[key]);
                }
            }
            values["cmi.core.student_id"] = String(studentId);
            return "true";
        }
    };
})();
