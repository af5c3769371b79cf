<!DOCTYPE html>
<html>
<head><meta charset="utf-8"><title>新增数据库连接</title></head>
<body>
<h1>新增数据库连接</h1>
<p>url: ${url!}</p>
<p>driver_class: ${driver_class!}</p>
<pre id="json">${json!}</pre>
</body>
</html>
