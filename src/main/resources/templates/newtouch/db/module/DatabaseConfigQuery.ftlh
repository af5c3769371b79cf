<!DOCTYPE html>
<html>
<head><meta charset="utf-8"><title>数据库连接配置</title></head>
<body>
<h1>数据库连接配置</h1>
<pre id="json">${json!}</pre>
</body>
</html>
