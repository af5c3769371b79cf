<!DOCTYPE html>
<html>
<head><meta charset="utf-8"><title>服务测试</title></head>
<body>
<h1>服务测试</h1>
<pre id="json">${json!}</pre>
</body>
</html>
