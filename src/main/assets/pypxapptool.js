/* pypxapptool.js: talks to the login screen's bridge (SimpleWebActivity: objects InAppBrowser and nativeData).
   window.pypxapp.post(command, data, cb) sends {command, data, value, nativeToJSCallback, pydx_callback_name}
   to InAppBrowser.postMessageToNative (or lornenoAndroidNativeBridge.postMessageToNative on the main page).
   The native side answers with nativeSendDataToJS(cb, json), or calls the callback by name. */
(function () {
  if (window.pypxapp) {
    return;
  }
  var seq = 0;

  /* Answers come as JSON text, as an object, or as loose text like {data:"x"} (unquoted keys). */
  function parse(x) {
    if (typeof x !== 'string') {
      return x;
    }
    try {
      return JSON.parse(x);
    } catch (e) {
    }
    try {
      return JSON.parse(x.replace(/([{,]\s*)([A-Za-z_$][\w$]*)\s*:/g, '$1"$2":'));
    } catch (e) {
    }
    return x;
  }

  /* A function becomes a global named pypxcb<n>; a name is used as given. */
  function callbackName(cb) {
    if (typeof cb === 'function') {
      var name = 'pypxcb' + (++seq);
      window[name] = function (res) {
        cb(parse(res));
      };
      window[name].pypxName = name;
      return name;
    }
    return cb || null;
  }

  function post(command, data, cb) {
    var name = callbackName(cb);
    var msg = {command: command, data: data || {}, value: data || {}, nativeToJSCallback: name, pydx_callback_name: name};
    var bridge = window.InAppBrowser || window.lornenoAndroidNativeBridge;
    if (!bridge || !bridge.postMessageToNative) {
      console.log('pypxapp: no native bridge for ' + command);
      return false;
    }
    bridge.postMessageToNative(JSON.stringify(msg));
    return true;
  }

  window.pypxapp = {post: post, parse: parse, last: null};

  /* cb: the callback function itself (the native side writes its name unquoted) or its name. */
  window.nativeSendDataToJS = function (cb, json) {
    var data = parse(json);
    window.pypxapp.last = {callback: typeof cb === 'function' ? (cb.pypxName || cb.name) : cb, data: data};
    var fn = typeof cb === 'function' ? cb : window[cb];
    if (typeof fn === 'function') {
      fn(data);
    } else {
      console.log('nativeSendDataToJS: no callback ' + cb);
    }
  };
})();
