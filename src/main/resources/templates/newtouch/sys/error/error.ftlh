<!DOCTYPE html>
<html>
<head><meta charset="utf-8"><title>错误信息</title></head>
<body>
<h1>错误信息</h1>
<pre id="json">${json!}</pre>
</body>
</html>
