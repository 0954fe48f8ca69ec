/* md5.js: window.md5(text) returns the MD5 (RFC 1321) of the UTF-8 bytes of text as 32 lower-case hex digits.
   SimpleWebActivity injects this file through a javascript: URL, which drops line breaks and decodes percent
   escapes: so this file has no line comments, no percent sign, and a semicolon after every statement. */
(function () {
  var S = [7, 12, 17, 22, 5, 9, 14, 20, 4, 11, 16, 23, 6, 10, 15, 21];
  var K = [];
  var i;
  for (i = 0; i < 64; i++) {
    K[i] = Math.floor(Math.abs(Math.sin(i + 1)) * 4294967296) | 0;
  }
  function md5(text) {
    var s = unescape(encodeURIComponent(String(text)));
    var n = s.length;
    var total = (((n + 8) >> 6) + 1) << 4;
    var w = [];
    var j;
    for (j = 0; j < total; j++) {
      w[j] = 0;
    }
    for (j = 0; j < n; j++) {
      w[j >> 2] |= s.charCodeAt(j) << ((j & 3) << 3);
    }
    w[n >> 2] |= 0x80 << ((n & 3) << 3);
    w[total - 2] = n << 3;
    w[total - 1] = n >>> 29;
    var h = [0x67452301, 0xefcdab89 | 0, 0x98badcfe | 0, 0x10325476];
    for (var blk = 0; blk < total; blk += 16) {
      var a = h[0], b = h[1], c = h[2], d = h[3];
      for (i = 0; i < 64; i++) {
        var r = i >> 4, f, g;
        if (r === 0) {
          f = (b & c) | (~b & d); g = i;
        } else if (r === 1) {
          f = (d & b) | (~d & c); g = (5 * i + 1) & 15;
        } else if (r === 2) {
          f = b ^ c ^ d; g = (3 * i + 5) & 15;
        } else {
          f = c ^ (b | ~d); g = (7 * i) & 15;
        }
        var x = (a + f + K[i] + w[blk + g]) | 0;
        var sh = S[(r << 2) | (i & 3)];
        a = d; d = c; c = b;
        b = (b + ((x << sh) | (x >>> (32 - sh)))) | 0;
      }
      h[0] = (h[0] + a) | 0; h[1] = (h[1] + b) | 0; h[2] = (h[2] + c) | 0; h[3] = (h[3] + d) | 0;
    }
    var hex = '0123456789abcdef', out = '';
    for (j = 0; j < 16; j++) {
      var byte = (h[j >> 2] >>> ((j & 3) << 3)) & 255;
      out += hex.charAt(byte >> 4) + hex.charAt(byte & 15);
    }
    return out;
  }
  window.md5 = md5;
})();
