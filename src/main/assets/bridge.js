// Page side of Bridge. Bridge.script() runs this with window.__voicesMobileInfo set before it.
// Requests {id, method, args} go to the voicesHost object; replies {id, ok, result} settle the
// request of the same id; events that Bridge.emit sends arrive at window.__voicesMobileEvent.
var host = window.voicesHost;
if (host && !window.voicesMobile) {
  var nextId = 1;
  var pending = {};
  var listeners = {};
  host.onmessage = function (message) {
    var reply;
    try { reply = JSON.parse(message.data); } catch (e) { return; }
    var request = pending[reply.id];
    if (!request) return;
    delete pending[reply.id];
    if (reply.ok) request.resolve(reply.result);
    else request.reject(new Error(String(reply.result)));
  };
  window.voicesMobile = {
    info: window.__voicesMobileInfo,
    call: function (method, args) {
      return new Promise(function (resolve, reject) {
        var id = nextId++;
        pending[id] = { resolve: resolve, reject: reject };
        host.postMessage(JSON.stringify({ id: id, method: method, args: args || {} }));
      });
    },
    on: function (event, listener) {
      (listeners[event] = listeners[event] || []).push(listener);
      return function () {
        listeners[event] = (listeners[event] || []).filter(function (l) { return l !== listener; });
      };
    }
  };
  window.__voicesMobileEvent = function (message) {
    (listeners[message.event] || []).slice().forEach(function (listener) { listener(message.payload); });
  };
}
