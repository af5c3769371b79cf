<!DOCTYPE html>
<html>
<head><meta charset="utf-8"><title>启动任务配置</title></head>
<body>
<h1>启动任务配置</h1>
<pre id="json">${json!}</pre>
</body>
</html>
