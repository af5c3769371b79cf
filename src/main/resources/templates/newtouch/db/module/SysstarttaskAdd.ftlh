<!DOCTYPE html>
<html>
<head><meta charset="utf-8"><title>新增启动任务</title></head>
<body>
<h1>新增启动任务</h1>
<p>startup_no: ${startup_no!}</p>
<pre id="json">${json!}</pre>
</body>
</html>
