<!DOCTYPE html>
<html>
<head><meta charset="utf-8"><title>文件上传</title></head>
<body>
<h1>文件上传</h1>
<pre id="json">${json!}</pre>
</body>
</html>
