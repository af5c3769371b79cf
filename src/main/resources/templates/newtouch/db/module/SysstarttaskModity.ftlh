<!DOCTYPE html>
<html>
<head><meta charset="utf-8"><title>修改启动任务</title></head>
<body>
<h1>修改启动任务</h1>
<pre id="json">${json!}</pre>
</body>
</html>
