/* lms.js: a SCORM 1.2 style window.API for lessons opened in SimpleWebActivity. The activity sets
   window.SPDBAPI = {saveLocation(data), LessonLocation, extra} right after injecting this file;
   the API reads and writes the lesson location through it and hands committed values to InAppBrowser.saveDatas. */
(function () {
  if (window.API && window.API.pypxLms) {
    return;
  }
  var values = {};
  var LOCATION = 'cmi.core.lesson_location';

  function spdb() {
    return window.SPDBAPI || {};
  }

  window.API = {
    pypxLms: true,
    LMSInitialize: function () {
      return 'true';
    },
    LMSGetValue: function (key) {
      if (key === LOCATION && values[key] === undefined) {
        return spdb().LessonLocation || '';
      }
      return values[key] === undefined ? '' : String(values[key]);
    },
    LMSSetValue: function (key, value) {
      values[key] = value;
      if (key === LOCATION && spdb().saveLocation) {
        spdb().saveLocation(String(value));
      }
      return 'true';
    },
    LMSCommit: function () {
      if (window.InAppBrowser && window.InAppBrowser.saveDatas) {
        window.InAppBrowser.saveDatas(JSON.stringify(values));
      }
      return 'true';
    },
    LMSFinish: function () {
      return window.API.LMSCommit();
    },
    LMSGetLastError: function () {
      return '0';
    },
    LMSGetErrorString: function () {
      return '';
    },
    LMSGetDiagnostic: function () {
      return '';
    }
  };
})();
