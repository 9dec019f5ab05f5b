// The page side of the JS bridge, injected by WebviewJavaScriptBridge when a page has loaded.
// Page to app: callHandler(name, data, callback) sends [{handlerName, callbackId, data}] to
// window.android.onActionEvent; the app answers through _handleMessageFromObjC with
// {responseId, responseData}. App to page: _handleMessageFromObjC({handlerName, responseData,
// callbackId}) runs the handler registered under that name; with a callbackId its answer goes
// back as [{responseId, responseData}].
;(function () {
    if (window.WebViewJavascriptBridge) {
        return;
    }
    var messageHandlers = {};
    var responseCallbacks = {};
    var uniqueId = 1;

    function send(messages) {
        window.android.onActionEvent(JSON.stringify(messages));
    }

    function callHandler(handlerName, data, responseCallback) {
        if (typeof data === 'function') {
            responseCallback = data;
            data = null;
        }
        // Every call carries a callback id: the app runs a command only when it has one.
        var callbackId = 'cb_' + (uniqueId++) + '_' + new Date().getTime();
        if (responseCallback) {
            responseCallbacks[callbackId] = responseCallback;
        }
        send([{handlerName: handlerName, callbackId: callbackId, data: data}]);
    }

    function registerHandler(handlerName, handler) {
        messageHandlers[handlerName] = handler;
    }

    function _handleMessageFromObjC(messageJSON) {
        var message = typeof messageJSON === 'string' ? JSON.parse(messageJSON) : messageJSON;
        if (message.responseId) {
            var responseCallback = responseCallbacks[message.responseId];
            if (responseCallback) {
                delete responseCallbacks[message.responseId];
                responseCallback(message.responseData);
            }
            return;
        }
        var handler = message.handlerName && messageHandlers[message.handlerName];
        if (!handler) {
            return;
        }
        var callbackId = message.callbackId;
        handler(message.responseData, function (responseData) {
            if (callbackId) {
                send([{responseId: callbackId, responseData: responseData}]);
            }
        });
    }

    var bridge = window.WebViewJavascriptBridge = {
        callHandler: callHandler,
        registerHandler: registerHandler,
        _handleMessageFromObjC: _handleMessageFromObjC
    };
    var readyEvent = document.createEvent('Events');
    readyEvent.initEvent('WebViewJavascriptBridgeReady');
    readyEvent.bridge = bridge;
    document.dispatchEvent(readyEvent);
})();
