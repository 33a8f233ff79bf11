// Stand-in for the OpenAI-style chat-completions API that the app streams its answers from
// (POST {base_url}/chat/completions, Authorization: Bearer {api_key}, server-sent events back).
// It is no model: its reply is computed from the request (the model asked for, how many messages
// came, the last user message's text and each JPEG image's width×height).
// Start: node stubs/chat-server.js PORT KEY   (127.0.0.1 only; PORT 0 takes a free port)
'use strict';
const http = require('http');

const [port, key] = process.argv.slice(2);

function fail(res, code, message) {
  res.writeHead(code, { 'Content-Type': 'application/json' });
  res.end(JSON.stringify({ error: { message } }));
}

// Width×height from the first start-of-frame segment of a JPEG.
function jpegSize(buf) {
  for (let i = 2; i + 8 < buf.length && buf[i] === 0xff; i += 2 + buf.readUInt16BE(i + 2)) {
    const m = buf[i + 1];
    if (m >= 0xc0 && m <= 0xcf && m !== 0xc4 && m !== 0xc8 && m !== 0xcc) {
      return buf.readUInt16BE(i + 7) + '×' + buf.readUInt16BE(i + 5);
    }
  }
  return 'not a JPEG';
}

function parts(message) {
  return Array.isArray(message.content) ? message.content : [{ type: 'text', text: String(message.content) }];
}

function reply(body) {
  const lines = ['model: ' + body.model, 'messages: ' + body.messages.length];
  const lastUser = body.messages.filter((m) => m && m.role === 'user').pop();
  if (lastUser) {
    const text = parts(lastUser).filter((p) => p.type === 'text').map((p) => p.text).join(' ');
    lines.push('question: ' + text);
  }
  for (const m of body.messages) {
    for (const p of parts(m || {})) {
      if (p.type !== 'image_url') continue;
      const data = /^data:image\/jpeg;base64,(.*)$/.exec((p.image_url && p.image_url.url) || '');
      lines.push('image: ' + (data ? jpegSize(Buffer.from(data[1], 'base64')) : 'not a JPEG data URL'));
    }
  }
  return lines.join('\n');
}

const server = http.createServer((req, res) => {
  const chunks = [];
  req.on('data', (c) => chunks.push(c));
  req.on('end', () => {
    if (req.method !== 'POST' || req.url !== '/chat/completions') {
      return fail(res, 404, 'no such endpoint: ' + req.method + ' ' + req.url);
    }
    if (req.headers.authorization !== 'Bearer ' + key) {
      return fail(res, 401, 'invalid API key in the Authorization header');
    }
    let body;
    try {
      body = JSON.parse(Buffer.concat(chunks).toString('utf8'));
    } catch (e) {
      return fail(res, 400, 'request body is not JSON: ' + e.message);
    }
    if (!body || !Array.isArray(body.messages) || body.messages.length === 0) {
      return fail(res, 400, 'messages must be a non-empty array');
    }
    res.writeHead(200, { 'Content-Type': 'text/event-stream', 'Cache-Control': 'no-cache' });
    const id = 'chatcmpl-' + Date.now();
    const send = (delta, finish) => res.write('data: ' + JSON.stringify({
      id, object: 'chat.completion.chunk', model: body.model,
      choices: [{ index: 0, delta, finish_reason: finish || null }],
    }) + '\n\n');
    send({ role: 'assistant' });
    for (const line of reply(body).split(/(?<=\n)/)) send({ content: line });
    send({}, 'stop');
    res.end('data: [DONE]\n\n');
  });
});

server.listen(Number(port), '127.0.0.1', () => {
  console.log('chat stand-in listening on http://127.0.0.1:' + server.address().port);
});
